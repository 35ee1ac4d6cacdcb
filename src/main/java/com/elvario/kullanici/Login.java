package com.elvario.kullanici;

/**
 * The login reply: {"token": "..."}.
 */
public class Login {

    private String token;

    public String getToken() {
        return token;
    }
}
