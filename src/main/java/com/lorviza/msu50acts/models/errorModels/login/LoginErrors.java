/*
 * Login validation messages from JSON, one string array each for email and password.
 */
package com.lorviza.msu50acts.models.errorModels.login;

import com.squareup.moshi.Json;

public class LoginErrors {

    @Json(name = "email")
    public String[] emailErrors;

    @Json(name = "password")
    public String[] passwordErrors;
}
