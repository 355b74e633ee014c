/*
 * Stores an image in Realm keyed by photo ID with a required URL, and copies both back into the
 * plain JSON model.
 */
package com.lorviza.msu50acts.models.imageModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmImageModel extends RealmObject {
    @PrimaryKey
    public String photoID;

    @Required
    public String photoURL;

    public ImageModel toImageModel() {
        ImageModel imageModel = new ImageModel();
        imageModel.photoID = this.photoID;
        imageModel.photoURL = this.photoURL;

        return imageModel;
    }
}
