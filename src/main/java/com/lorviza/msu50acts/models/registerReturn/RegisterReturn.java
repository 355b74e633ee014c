/*
 * Receives the registration response: a token, a refresh value and the full user record.
 */
package com.lorviza.msu50acts.models.registerReturn;

import com.lorviza.msu50acts.models.userModel.UserModel;
import com.squareup.moshi.Json;

public class RegisterReturn {

    @Json(name = "token")
    public String token;

    @Json(name = "refresh")
    public String refresh;

    @Json(name = "user")
    public UserModel user;
}
