/*
 * Realm-persisted form of a user type, keyed by its code; toUserType copies all three fields into
 * a plain UserType, the reverse of UserType.toRealmUserType.
 */
package com.lorviza.msu50acts.models.userType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmUserType extends RealmObject {
    @PrimaryKey
    public String code;
    @Required
    public String   name;
    public int sortOrder;

    public UserType toUserType() {
        UserType userType = new UserType();
        userType.code = code;
        userType.name = name;
        userType.sortOrder = sortOrder;
        return userType;
    }
}
