package com.lorviza.msu50acts.models.loginModel;

import com.squareup.moshi.Json;

/*
    a POJO designed to hold data
    to be sent to server as part of login

    the names match the keys of LoginErrors,
    which the server answers errors under
 */
public class LoginModel {

    @Json(name = "email")
    public String email;

    @Json(name = "password")
    public String password;
}
