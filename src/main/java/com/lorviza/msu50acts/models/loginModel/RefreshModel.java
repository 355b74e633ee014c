package com.lorviza.msu50acts.models.loginModel;

import com.squareup.moshi.Json;

import java.util.TimeZone;

/*
    a POJO designed to hold data
    to be sent to server as part of the refresh method

    @Json as annotation used to annotate the fields
    the adapter will look for to map objects
    name = string correspond to the corresponding field
    in the API
 */
public class RefreshModel {

    @Json(name = "device")
    public final String device;

    @Json(name = "timezone")
    public final String timezone;

    @Json(name = "refresh")
    public String refreshToken;

    /**
     * Device is fixed to "Android" and the timezone is read once here; only refreshToken is left
     * for the caller to set.
     */
    public RefreshModel() {
        this.device = "Android";
        this.timezone = TimeZone.getDefault().getID();
    }
}
