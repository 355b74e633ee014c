package com.lorviza.msu50acts.models.actType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Persisted form of ActType. Its code is unique across stored rows.
 */
public class RealmActType extends RealmObject {

    @PrimaryKey
    public String code;

    /**
     * Realm rejects a null color or name, so a null in the incoming ActType fails the write.
     */
    @Required
    public String color;

    @Required
    public String name;

    /**
     * Primitive, so rows never store null here; an absent value is 0.
     */
    public int sortOrder;

    // Shown to the user when they select this act type
    public String desc;

    // Shown to the user when they select this act type
    public String whyItsImportant;

    // Url of the default image for this act type
    public String photoUrl;

    // ID of the default image for this act type
    public String photoId;


    /**
     * Copies every field back into a detached ActType, mapping desc to description.
     */
    public ActType toActType() {
        ActType actType = new ActType();
        actType.code = this.code;
        actType.color = this.color;
        actType.name = this.name;
        actType.sortOrder = this.sortOrder;
        actType.description = this.desc;
        actType.whyItsImportant = this.whyItsImportant;
        actType.photoUrl = this.photoUrl;
        actType.photoId = this.photoId;

        return actType;
    }

    /**
     * Builds an unselected list cell with the same field values as this row.
     */
    public CellActType toCellActType() {
        CellActType cellActType = new CellActType();
        cellActType.code = this.code;
        cellActType.color = this.color;
        cellActType.name = this.name;
        cellActType.sortOrder = this.sortOrder;
        cellActType.description = this.desc;
        cellActType.whyItsImportant = this.whyItsImportant;
        cellActType.photoUrl = this.photoUrl;
        cellActType.photoId = this.photoId;
        cellActType.selected = false;

        return cellActType;
    }
}
