package com.lorviza.msu50acts.models.actType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_lorviza_msu50acts_models_actType_RealmActTypeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted form of ActType. Its code is unique across stored rows.
 */
public class RealmActType extends RealmObject
        implements com_lorviza_msu50acts_models_actType_RealmActTypeRealmProxyInterface {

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
     * Proxy instances get their Realm object context injected here; plain instances skip this
     * step.
     */
    public RealmActType() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every field back into a detached ActType, mapping desc to description.
     */
    public ActType toActType() {
        ActType actType = new ActType();
        actType.code = this.realmGet$code();
        actType.color = this.realmGet$color();
        actType.name = this.realmGet$name();
        actType.sortOrder = this.realmGet$sortOrder();
        actType.description = this.realmGet$desc();
        actType.whyItsImportant = this.realmGet$whyItsImportant();
        actType.photoUrl = this.realmGet$photoUrl();
        actType.photoId = this.realmGet$photoId();

        return actType;
    }

    /**
     * Builds an unselected list cell with the same field values as this row.
     */
    public CellActType toCellActType() {
        CellActType cellActType = new CellActType();
        cellActType.code = this.realmGet$code();
        cellActType.color = this.realmGet$color();
        cellActType.name = this.realmGet$name();
        cellActType.sortOrder = this.realmGet$sortOrder();
        cellActType.description = this.realmGet$desc();
        cellActType.whyItsImportant = this.realmGet$whyItsImportant();
        cellActType.photoUrl = this.realmGet$photoUrl();
        cellActType.photoId = this.realmGet$photoId();
        cellActType.selected = false;

        return cellActType;
    }

    /**
     * These accessors implement the Realm proxy interface and read the fields directly.
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$photoId() {
        return photoId;
    }

    @Override
    public String realmGet$photoUrl() {
        return photoUrl;
    }

    @Override
    public int realmGet$sortOrder() {
        return sortOrder;
    }

    @Override
    public String realmGet$whyItsImportant() {
        return whyItsImportant;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$photoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public void realmSet$photoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public void realmSet$sortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void realmSet$whyItsImportant(String whyItsImportant) {
        this.whyItsImportant = whyItsImportant;
    }
}
