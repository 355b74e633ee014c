/*
 * Matches a JSON body whose errors key holds the create-act field messages.
 */
package com.lorviza.msu50acts.models.errorModels.createAct;

import com.squareup.moshi.Json;

public class CreateActErrorsWrap {

    @Json(name = "errors")
    public CreateActErrors errors;

}
