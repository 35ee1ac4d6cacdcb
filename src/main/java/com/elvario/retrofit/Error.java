package com.elvario.retrofit;

/**
 * An error reply: {"statusCode": N, "message": "..."}.
 */
public class Error {

    private int statusCode;
    private String message;

    public int status() {
        return statusCode;
    }

    public String message() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
