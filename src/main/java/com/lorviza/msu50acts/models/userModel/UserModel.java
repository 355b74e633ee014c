package com.lorviza.msu50acts.models.userModel;

import com.lorviza.msu50acts.models.userType.UserType;
import com.squareup.moshi.Json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
    a POJO designed to hold data returned from server
    as well as used to store information in realm database,
    upon parsed

    @Json as annotation used to annotate the fields
    the adapter will look for to map objects
    name = string correspond to the corresponding field
    in the API
 */

public class UserModel {

    @Json(name = "id")
    public String id;

    @Json(name = "created_at_iso")
    public String createdAt;

    @Json(name = "email")
    public String email;

    @Json(name = "name")
    public String name;

    @Json(name = "bio")
    public String bio;

    @Json(name = "photo_url")
    public String photoURL;

    @Json(name = "type")
    public UserType type;

    @Json(name = "act_count")
    public int actCount;

    @Json(name = "act_hours")
    public int actHours;

    /**
     * Same ISO 8601 parsing as the profile header; null for an empty, null or unparsable string.
     */
    public Date getCreatedAtDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
        if (this.createdAt != null && !this.createdAt.isEmpty()) {
            try {
                return simpleDateFormat.parse(this.createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Upper-cases the whole text, e.g. "SINCE JANUARY 2020", unlike the header cell's "Since
     * January 2020".
     */
    public String getFormatedAccountSince() {
        Date createdAtDate = this.getCreatedAtDate();
        if (createdAtDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

            return "SINCE " + simpleDateFormat.format(createdAtDate).toUpperCase();
        }
        return null;
    }

    /**
     * Throws NullPointerException when type is null; a null id, email or name can't be stored
     * under the Realm key and required-field rules.
     */
    public RealmUserModel toRealmUserModel() {
        RealmUserModel realmUserModel = new RealmUserModel();
        realmUserModel.id = this.id;
        realmUserModel.createdAt = this.createdAt;
        realmUserModel.email = this.email;
        realmUserModel.name = this.name;
        realmUserModel.bio = this.bio;
        realmUserModel.photoURL = this.photoURL;
        realmUserModel.type = this.type.toRealmUserType();
        realmUserModel.actCount = this.actCount;
        realmUserModel.actHours = this.actHours;

        return realmUserModel;
    }
}
