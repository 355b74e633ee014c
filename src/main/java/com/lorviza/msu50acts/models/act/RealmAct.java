/*
 * Stores an act in Realm, keyed by id, so inserting an act whose id already exists replaces the
 * stored one. The @Required fields are non-nullable columns. toAct copies the act back into a
 * plain Act. It converts the user, type, feeling and each image through their own methods and
 * builds a new ArrayList for the images.
 */
package com.lorviza.msu50acts.models.act;

import com.lorviza.msu50acts.models.actType.RealmActType;
import com.lorviza.msu50acts.models.feeling.RealmFeeling;
import com.lorviza.msu50acts.models.imageModel.RealmImageModel;
import com.lorviza.msu50acts.models.userModel.RealmUserModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Date;

public class RealmAct extends RealmObject {
    /**
     * ActRepository's insertOrUpdate matches on this key to replace an existing act instead of
     * adding a second one.
     */
    @PrimaryKey
    public int id;
    @Required
    public Date createdAt;
    @Required
    public Date updatedAt;
    /**
     * Null for a current act; any value marks the act for deletion when ActRepository stores with
     * truncate set.
     */
    public Date deletedAt;
    public Date participatedAt;
    public Date startAt;
    public Date endAt;
    public Double latitude;
    public Double longitude;
    @Required
    public String communityPartner;
    @Required
    public String description;
    public String reflection;
    public boolean isPublic;
    public boolean isOpportunity;
    public int engagementHours;
    public RealmUserModel user;
    public RealmActType actType;
    public RealmFeeling feeling;
    public RealmList<RealmImageModel> images;


    public Act toAct() {
        Act act = new Act();

        act.id = this.id;
        act.createdAt = this.createdAt;
        act.updatedAt = this.updatedAt;
        act.deletedAt = this.deletedAt;
        act.participatedAt = this.participatedAt;
        act.startAt = this.startAt;
        act.endAt = this.endAt;
        act.latitude = this.latitude;
        act.longitude = this.longitude;
        act.communityPartner = this.communityPartner;
        act.description = this.description;
        act.reflection = this.reflection;
        act.isPublic = this.isPublic;
        act.isOpportunity = this.isOpportunity;
        act.engagementHours = this.engagementHours;
        // user and actType are used without a null check, so a stored act must have both. Only
        // feeling may be missing, and it then maps to null.
        act.user = this.user.toUserModel();
        act.actType = this.actType.toActType();
        act.feeling = this.feeling != null? this.feeling.toFeeling() : null;

        act.images = new ArrayList<>();
        // Expects a list to be present; JsonAct.toRealmAct always sets one, which may be empty.
        for(RealmImageModel realmImageModel : this.images) {
            act.images.add(realmImageModel.toImageModel());
        }

        return act;
    }
}
