package com.lorviza.msu50acts.models.loginModel;

import com.squareup.moshi.Json;

import java.util.TimeZone;

/*
    a POJO designed to hold data
    to be sent to server as part of forgot password

    @Json as annotation used to annotate the fields
    the adapter will look for to map objects
    name = string correspond to the corresponding field
    in the API
 */
public class ForgotPasswordModel {

    @Json(name = "email")
    public String email;

    /**
     * Captured from the device default zone when the object is built, so a later zone change is
     * not reflected.
     */
    @Json(name = "timezone")
    public final String timezone = TimeZone.getDefault().getID();
}
