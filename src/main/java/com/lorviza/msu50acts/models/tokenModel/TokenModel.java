package com.lorviza.msu50acts.models.tokenModel;

import com.squareup.moshi.Json;

/**
 * A POJO to hold JWT Token and its related refresh token.
 */
public class TokenModel {

    /**
     * JWT access token, sent together with the refresh token below.
     */
    @Json(name = "token")
    public String token;

    @Json(name = "refresh")
    public String refresh;
}
