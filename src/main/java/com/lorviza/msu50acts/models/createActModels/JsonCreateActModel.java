/*
 * Request body for creating or updating an act, with Moshi mapping each field to the snake_case
 * JSON key in its annotation.
 */
package com.lorviza.msu50acts.models.createActModels;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Model representing the properties sent for creating or updating an act
 */
public class JsonCreateActModel {

    @Json(name = "id")
    public int id;
    @Json(name = "community_partner")
    public String communityPartner;
    @Json(name = "description")
    public String description;
    @Json(name = "reflection")
    public String reflection;
    @Json(name = "participated_at")
    public String participatedAt;
    /**
     * Java forbids a field named public, so that key is mapped onto publicBool.
     */
    @Json(name = "public")
    public boolean publicBool;
    @Json(name = "latitude")
    public double latitude;
    @Json(name = "longitude")
    public double longitude;
    @Json(name = "engagement_hours")
    public String engagementHours;
    @Json(name = "feeling")
    public String feeling;
    @Json(name = "act_type")
    public String actType;
    /**
     * Carries only image ids, sent under the images key.
     */
    @Json(name = "images")
    public List<String> imageIds;


    public JsonCreateActModel() {}
}
