/*
 * Mirrors an act as it arrives in JSON, read by Moshi through the @Json names, with its timestamps
 * kept as strings. getRepository ties it to ActRepository, which calls toRealmAct to build the
 * stored RealmAct. That conversion parses each timestamp, copies the plain fields and converts the
 * nested type, feeling, user and images through their own methods.
 */
package com.lorviza.msu50acts.models.act;

import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.lorviza.msu50acts.models.imageModel.RealmImageModel;
import com.lorviza.msu50acts.models.userModel.UserModel;
import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;
import com.squareup.moshi.Json;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JsonAct implements RealmStorable {
    @Json(name = "id")
    public int id;
    @Json(name = "created_at_iso")
    public String createdAt;
    @Json(name = "updated_at_iso")
    public String updatedAt;
    @Json(name = "deleted_at_iso")
    public String deletedAt;
    @Json(name = "participated_at_iso")
    public String participatedAt;
    @Json(name = "start_at_iso")
    public String startAt;
    @Json(name = "end_at_iso")
    public String endAt;
    @Json(name = "latitude")
    public Double latitude;
    @Json(name = "longitude")
    public Double longitude;
    @Json(name = "community_partner")
    public String communityPartner;
    @Json(name = "description")
    public String description;
    @Json(name = "reflection")
    public String reflection;
    /**
     * The JSON key "public" is a Java keyword, so the field is named isPublic.
     */
    @Json(name = "public")
    public boolean isPublic;
    @Json(name = "opportunity")
    public boolean isOpportunity;
    @Json(name = "engagement_hours")
    public int engagementHours;
    @Json(name = "user")
    public UserModel user;
    @Json(name = "type")
    public ActType actType;
    @Json(name = "feeling")
    public Feeling feeling;
    /**
     * An array rather than a list; toRealmAct treats a null array as no images.
     */
    @Json(name = "images")
    public ImageModel[] images;

    @Override
    public RealmRepository getRepository() {
        // A new repository on each call; ActRepository keeps no fields between calls.
        return new ActRepository();
    }

    public RealmAct toRealmAct() {
        RealmAct realmAct = new RealmAct();
        realmAct.id = this.id;

        // One formatter is created per call and shared by all six timestamps, which keeps
        // SimpleDateFormat, a class that is not thread-safe, local to this conversion. The pattern
        // expects a date, a time and a trailing zone offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());

        // A null or empty string skips parsing, and a string that fails to parse is only logged,
        // so in both cases the date stays null. createdAt and updatedAt are @Required on RealmAct,
        // so both must parse for the insert to succeed.
        if (this.createdAt != null && !this.createdAt.isEmpty()) {
            try {
                realmAct.createdAt = dateFormat.parse(this.createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (this.updatedAt != null && !this.updatedAt.isEmpty()) {
            try {
                realmAct.updatedAt = dateFormat.parse(this.updatedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A non-null deletedAt is what marks an act for removal when ActRepository stores with
        // truncate set.
        if (this.deletedAt != null && !this.deletedAt.isEmpty()) {
            try {
                realmAct.deletedAt = dateFormat.parse(this.deletedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        if (this.participatedAt != null && !this.participatedAt.isEmpty()) {
            try {
                realmAct.participatedAt = dateFormat.parse(this.participatedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (this.startAt != null && !this.startAt.isEmpty()) {
            try {
                realmAct.startAt = dateFormat.parse(this.startAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (this.endAt != null && !this.endAt.isEmpty()) {
            try {
                realmAct.endAt = dateFormat.parse(this.endAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // The coordinates stay boxed Doubles, so a missing value stays null when stored.
        realmAct.latitude = this.latitude;
        realmAct.longitude = this.longitude;
        realmAct.communityPartner = this.communityPartner;
        realmAct.description = this.description;
        realmAct.reflection = this.reflection;
        realmAct.isPublic = this.isPublic;
        realmAct.isOpportunity = this.isOpportunity;
        realmAct.engagementHours = this.engagementHours;

        // A nested object missing from the JSON stays null on the stored act.
        if(this.actType != null){
            realmAct.actType = this.actType.toRealmActType();
        }

        if(this.feeling != null){
            realmAct.feeling = this.feeling.toRealmFeeling();
        }

        if(this.user != null){
            realmAct.user = this.user.toRealmUserModel();
        }

        RealmList<RealmImageModel> realmImages = new RealmList<>();
        // An act sent without an images array is stored with an empty image list.
        if(this.images != null){
            for(ImageModel imageModel : this.images){
                realmImages.add(imageModel.toRealmImageModel());
            }
        }

        realmAct.images = realmImages;

        return realmAct;
    }
}
