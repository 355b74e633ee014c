/*
 * Matches a JSON body whose errors key holds the login field messages.
 */
package com.lorviza.msu50acts.models.errorModels.login;

import com.squareup.moshi.Json;

public class LoginErrorsWrap {

    @Json(name = "errors")
    public LoginErrors errors;

}
