/*
 * Per-field validation messages for an act form, parsed from JSON with one string array for each
 * key.
 */
package com.lorviza.msu50acts.models.errorModels.createAct;

import com.squareup.moshi.Json;

public class CreateActErrors {

    /**
     * A key absent from the response leaves its field null, so check for null before reading any
     * of these arrays.
     */
    @Json(name = "community_partner")
    public String[] communityPartnerError;

    @Json(name = "act_type")
    public String[] actTypeError;

    @Json(name = "feeling")
    public String[] feelingError;

    @Json(name = "public")
    public String[] publicBoolError;

    @Json(name = "participated_at")
    public String[] participatedAtError;

    @Json(name = "location")
    public String[] locationError;

    /**
     * Latitude and longitude errors arrive under their own keys, apart from location.
     */
    @Json(name = "latitude")
    public String[] latitudeError;

    @Json(name = "longitude")
    public String[] longitudeError;

    @Json(name = "description")
    public String[] descriptionError;

    @Json(name = "reflection")
    public String[] reflectionError;

    @Json(name = "engagement_hours")
    public String[] engagementHoursError;

    @Json(name = "image")
    public String[] imageError;

}
