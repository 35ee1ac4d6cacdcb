/*
 * Retrofit endpoint declaration: login() makes a parameterless POST to "login" and returns a Call
 * for a Login body.
 */
package com.elvario.kullanici;

import retrofit2.Call;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("login")
    Call<Login> login();
}
