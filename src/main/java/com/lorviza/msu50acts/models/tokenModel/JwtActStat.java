package com.lorviza.msu50acts.models.tokenModel;

import com.squareup.moshi.Json;

/**
 * Stores information about an act status.
 */
public class JwtActStat {

    /**
     * Act type code.
     */
    @Json(name = "code")
    public String code;

    /**
     * Number of acts completed for the given type.
     */
    @Json(name = "acts")
    public int acts;

    /**
     * Number of hours completed for the given type.
     */
    @Json(name = "hours")
    public int hours;
}
