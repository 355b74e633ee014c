package com.lorviza.msu50acts.models.loginModel;

import com.squareup.moshi.Json;

import java.util.TimeZone;

/*
    a POJO designed to hold data
    to be sent to server as part of
    third party login process
 */
public class ThirdPartyLoginModel {
    /**
     * Defaults describe an Android Facebook login that also asks for a refresh token; token is the
     * only field left unset.
     */
    @Json(name = "platform")
    public String platform = "android";

    @Json(name = "service")
    public String service = "facebook";

    @Json(name = "token")
    public String token;

    @Json(name = "device")
    public String device = "Android";

    @Json(name = "timezone")
    public final String timezone = TimeZone.getDefault().getID();

    @Json(name = "refresh")
    public boolean refresh = true;
}
