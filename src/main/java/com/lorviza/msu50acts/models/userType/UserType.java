/*
 * Plain user type model that Moshi fills from the JSON keys code, name and sort_order. It hands
 * its storage to UserTypeRepository through getRepository and converts itself to the Realm form
 * with toRealmUserType.
 */
package com.lorviza.msu50acts.models.userType;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;
import com.squareup.moshi.Json;

public class UserType implements RealmStorable{
    @Json(name = "code")
    public String code;
    @Json(name = "name")
    public String name;
    @Json(name = "sort_order")
    public int sortOrder;

    @Override
    public RealmRepository getRepository() {
        return new UserTypeRepository();
    }

    public RealmUserType toRealmUserType() {
        RealmUserType realmUserType = new RealmUserType();
        realmUserType.code = code;
        realmUserType.name = name;
        realmUserType.sortOrder = sortOrder;
        return realmUserType;
    }
}
