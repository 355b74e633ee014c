/*
 * Matches a JSON body whose errors key holds the registration field messages.
 */
package com.lorviza.msu50acts.models.errorModels.registration;

import com.squareup.moshi.Json;

public class RegistrationErrorsWrap {

    @Json(name = "errors")
    public RegistrationErrors errors;

}
