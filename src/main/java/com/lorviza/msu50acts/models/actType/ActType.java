package com.lorviza.msu50acts.models.actType;

import com.lorviza.msu50acts.models.createActModels.CreateActImageModel;
import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;
import com.squareup.moshi.Json;

/**
 * Wire model for an act type. getRepository hands it to ActTypeRepository for storing, and
 * toRealmActType copies it into the persisted RealmActType.
 */
public class ActType implements RealmStorable {

    @Json(name = "code")
    public String code;

    @Json(name = "color")
    public String color;

    @Json(name = "name")
    public String name;

    /**
     * JSON key "sort_order". Defaults to 0 when the key is absent, because it is a primitive int.
     */
    @Json(name = "sort_order")
    public int sortOrder;

    // Shown to the user when they select this act type
    @Json(name = "description")
    public String description;

    // Shown to the user when they select this act type
    @Json(name = "why_its_important")
    public String whyItsImportant;

    // Url of the default image for this act type
    @Json(name = "photo_url")
    public String photoUrl;

    // ID of the default image for this act type
    @Json(name = "photo_id")
    public String photoId;


    public ActType() {}

    @Override
    public RealmRepository getRepository() {
        // A new repository is returned on each call; this class keeps no shared instance.
        return new ActTypeRepository();
    }

    /**
     * The field "description" is stored as "desc" on the Realm side. Renaming either one means
     * changing this mapping and RealmActType.toActType together.
     */
    public RealmActType toRealmActType() {
        RealmActType realmActType = new RealmActType();
        realmActType.code = this.code;
        realmActType.color = this.color;
        realmActType.name = this.name;
        realmActType.sortOrder = this.sortOrder;
        realmActType.desc = this.description;
        realmActType.whyItsImportant = this.whyItsImportant;
        realmActType.photoUrl = this.photoUrl;
        realmActType.photoId = this.photoId;

        return realmActType;
    }

    /**
     * Builds the act's default image from this type's photo ID and URL. Both may be null if the
     * server omitted them.
     */
    public CreateActImageModel getCreateImageModel() {
        CreateActImageModel model = new CreateActImageModel();
        model.imageID = this.photoId;
        model.imageUrl = this.photoUrl;
        return model;
    }

}
