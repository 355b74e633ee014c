/*
 * Holds one act image under the id and url JSON keys and can turn it into an ImageModel.
 */
package com.lorviza.msu50acts.models.createActModels;

import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.squareup.moshi.Json;

public class CreateActImageModel {

    @Json(name = "id")
    public String imageID;
    @Json(name = "url")
    public String imageUrl;

    public CreateActImageModel() {}

    /**
     * Copies the id and url into a new ImageModel; null values pass through as null.
     */
    public ImageModel toImageModel() {
        ImageModel imageModel = new ImageModel();
        imageModel.photoID = this.imageID;
        imageModel.photoURL = this.imageUrl;
        return imageModel;
    }
}
