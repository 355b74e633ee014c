/*
 * Stores a user in Realm keyed by ID, with email and name required, and copies it back into a
 * UserModel field by field.
 */
package com.lorviza.msu50acts.models.userModel;

import com.lorviza.msu50acts.models.userType.RealmUserType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmUserModel extends RealmObject {

    @PrimaryKey
    public String id;

    @Required
    public String email;

    public String createdAt;
    @Required
    public String name;
    public String bio;
    public String photoURL;
    public int actCount;
    public int actHours;

    public RealmUserType type;

    public UserModel toUserModel() {
        UserModel userModel = new UserModel();
        userModel.id = this.id;
        userModel.createdAt = this.createdAt;
        userModel.email = this.email;
        userModel.name = this.name;
        userModel.bio = this.bio;
        userModel.photoURL = this.photoURL;
        // type must be set, because a record with a null type throws a NullPointerException here;
        // the nested type is converted by its own method.
        userModel.type = this.type.toUserType();
        userModel.actCount = this.actCount;
        userModel.actHours = this.actHours;
        return userModel;
    }
}
