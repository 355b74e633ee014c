/*
 * Writes UserType objects into Realm as RealmUserType rows inside one asynchronous transaction,
 * inserting or updating each by its code. When the list is marked complete, it also deletes every
 * stored row whose code was not in it.
 */
package com.lorviza.msu50acts.models.userType;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class UserTypeRepository implements RealmRepository {
    @Override
    public void store(List<? extends RealmStorable> objects, boolean complete) {
        Realm instance = Realm.getDefaultInstance();
        instance.executeTransactionAsync(realm -> {
            List<String> newIds = new ArrayList<>();
            for (RealmStorable object : objects) {
                // Items of other RealmStorable types are skipped and their codes are not recorded,
                // so when complete is set they cannot keep any row from being deleted.
                if (object instanceof UserType) {
                    RealmUserType realmUserType = ((UserType)object).toRealmUserType();
                    realm.insertOrUpdate(realmUserType);

                    newIds.add(realmUserType.code);
                }
            }
            // A complete list replaces the stored one: drop user types that are no longer present
            if (complete) {
                realm.where(RealmUserType.class)
                        .not()
                        .in("code", newIds.toArray(new String[0]))
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
        instance.close();
    }
}
