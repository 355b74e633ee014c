/*
 * Holds an image's ID and URL as read from JSON under photo_id and photo_url, and copies both into
 * either a Realm record or an act-creation image model.
 */
package com.lorviza.msu50acts.models.imageModel;

import com.lorviza.msu50acts.models.createActModels.CreateActImageModel;
import com.squareup.moshi.Json;

public class ImageModel {

    @Json(name = "photo_id")
    public String photoID;

    @Json(name = "photo_url")
    public String photoURL;

    public RealmImageModel toRealmImageModel() {
        RealmImageModel realmImageModel = new RealmImageModel();

        realmImageModel.photoID = this.photoID;
        realmImageModel.photoURL = this.photoURL;

        return realmImageModel;
    }

    /**
     * Field names differ here: photoID becomes imageID and photoURL becomes imageUrl.
     */
    public CreateActImageModel toCreateImageModel() {
        CreateActImageModel createActImageModel = new CreateActImageModel();

        createActImageModel.imageID = this.photoID;
        createActImageModel.imageUrl = this.photoURL;

        return createActImageModel;
    }
}
