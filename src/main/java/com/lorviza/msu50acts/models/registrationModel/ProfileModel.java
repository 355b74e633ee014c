package com.lorviza.msu50acts.models.registrationModel;

import com.squareup.moshi.Json;

/*
    a POJO designed to hold data
    to be sent to server as part of a profile update

    the names match the keys of RegistrationErrors,
    which the server answers errors under
 */
public class ProfileModel {

    @Json(name = "name")
    public String name;

    @Json(name = "email")
    public String email;

    @Json(name = "net_id")
    public String netId;

    @Json(name = "bio")
    public String bio;

    /**
     * Sent as user_type. The tests register students with the code "ST". There is no password
     * field here, so this model never carries one.
     */
    @Json(name = "user_type")
    public String userTypeCode;
}
