package com.lorviza.msu50acts.models.tokenModel;

import com.squareup.moshi.Json;

/**
 * Class to hold data from decoding jwt token.
 */
public class TokenDeModel {

    /**
     * JSON Token Identifier
     */
    @Json(name = "jti")
    public String jti;

    /**
     * Date token issued
     */
    @Json(name = "iat")
    public int iat;

    /**
     * Date token not valid before
     */
    @Json(name = "nbf")
    public int nbf;

    /**
     * Date token expires
     */
    @Json(name = "exp")
    public int exp;

    /**
     * Token issuer
     */
    @Json(name = "iss")
    public String iss;

    /**
     * User data model
     */
    @Json(name = "data")
    public JwtUserModel userModel;
}
