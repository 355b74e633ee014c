/*
 * Holds the state of an act being created or edited and turns it into the JsonCreateActModel body
 * sent to the server. The constructor gives every field except selectedTypeDefaultImage a non-null
 * default, so callers can read the strings and the image list without null checks.
 */
package com.lorviza.msu50acts.models.createActModels;

import com.lorviza.msu50acts.utility.AppController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateActModel {

    public int id;
    public String communityPartner;
    public String feelingCode;
    public String actTypeCode;
    public boolean publicBool;
    public Date actDate;
    public String locationText;
    public double lat;
    public double lon;
    public String actDescription;
    public String reflection;
    public String engagementHours;
    public List<CreateActImageModel> images;

    /**
     * Held apart from images and not copied by toJsonCreateActModel.
     */
    public CreateActImageModel selectedTypeDefaultImage;

    public CreateActModel() {
        this.id = 0;
        this.communityPartner = "";
        this.feelingCode = "";
        this.actTypeCode = "";
        this.publicBool = true;
        // Defaults to the moment of construction.
        this.actDate = new Date();
        this.locationText = "";
        this.lat = 0;
        this.lon = 0;
        this.actDescription = "";
        this.reflection = "";
        this.engagementHours = "";
        this.images = new ArrayList<>();
    }

    public JsonCreateActModel toJsonCreateActModel() {
        JsonCreateActModel jsonCreateActModel = new JsonCreateActModel();

        jsonCreateActModel.id = this.id;
        jsonCreateActModel.communityPartner = this.communityPartner;
        jsonCreateActModel.description = this.actDescription;
        jsonCreateActModel.reflection = this.reflection;
        // The Date is sent as an ISO 8601 string formatted by AppController.
        jsonCreateActModel.participatedAt = AppController.getInstance(null).getISO8601StringForDate(this.actDate);
        jsonCreateActModel.publicBool = this.publicBool;
        jsonCreateActModel.latitude = this.lat;
        jsonCreateActModel.longitude = this.lon;
        jsonCreateActModel.actType = this.actTypeCode;
        jsonCreateActModel.feeling = this.feelingCode;
        jsonCreateActModel.engagementHours = this.engagementHours;

        // Example: images with ids a and b give imageIds [a, b], while an empty or null list
        // leaves imageIds null rather than an empty list.
        if (this.images != null && this.images.size() > 0) {
            jsonCreateActModel.imageIds = new ArrayList<>();
            for (CreateActImageModel image : this.images) {
                jsonCreateActModel.imageIds.add(image.imageID);
            }
        }

        return jsonCreateActModel;
    }
}
