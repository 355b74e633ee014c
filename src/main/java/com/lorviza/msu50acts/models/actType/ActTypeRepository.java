/*
 * Writes downloaded act types into the default Realm as RealmActType rows keyed by code,
 * optionally removing rows absent from the list, all in one background transaction.
 */
package com.lorviza.msu50acts.models.actType;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ActTypeRepository implements RealmRepository {

    @Override
    public void store(List<? extends RealmStorable> modelList, boolean deleteLocalObjectsNotInList) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(transactionRealm -> {
            List<String> realmTypeCodes = new ArrayList<>();

            for (RealmStorable model : modelList) {
                if (model instanceof ActType) {
                    RealmActType realmActType = ((ActType) model).toRealmActType();
                    // Because code is the primary key, a stored row with the same code is
                    // overwritten, and for duplicate codes in the list the last one wins.
                    transactionRealm.insertOrUpdate(realmActType);
                    realmTypeCodes.add(realmActType.code);
                }
            }

            if (deleteLocalObjectsNotInList) {
                // Example: list codes A and B with stored codes A, B and C, so only C is deleted.
                RealmResults<RealmActType> realmActTypes = transactionRealm.where(RealmActType.class)
                        .not().in("code", realmTypeCodes.toArray(new String[0]))
                        .findAll();
                realmActTypes.deleteAllFromRealm();
            }
        });
        realm.close();

    }

}
