/*
 * Registration form validation messages parsed from JSON, one string array per field key; a key
 * missing from the body leaves its array null, so read each one with a null check.
 */
package com.lorviza.msu50acts.models.errorModels.registration;

import com.squareup.moshi.Json;

public class RegistrationErrors {

    @Json(name = "name")
    public String[] nameErrors;

    @Json(name = "email")
    public String[] emailErrors;

    @Json(name = "net_id")
    public String[] netIdErrors;

    @Json(name = "user_type")
    public String[] userTypeErrors;

    @Json(name = "password")
    public String[] passwordErrors;

    @Json(name = "password_confirmation")
    public String[] passwordConfirmationErrors;

    @Json(name = "bio")
    public String[] bioErrors;
}
