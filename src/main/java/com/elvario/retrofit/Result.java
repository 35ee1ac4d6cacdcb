package com.elvario.retrofit;

/**
 * A server reply: {"code": 1, "message": "...", "data": "..."}; code 1 means success.
 */
public class Result {

    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
