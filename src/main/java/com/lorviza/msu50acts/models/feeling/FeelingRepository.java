/*
 * Writes downloaded feelings into the default Realm as RealmFeeling rows keyed by code and, when
 * asked, deletes rows whose code the list lacks, all in one async transaction.
 */
package com.lorviza.msu50acts.models.feeling;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class FeelingRepository implements RealmRepository {

    @Override
    public void store(List<? extends RealmStorable> modelList, boolean deleteLocalObjectsNotInList) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(transactionRealm -> {
            List<String> realmFeelingCodes = new ArrayList<>();

            for (RealmStorable model : modelList) {
                // Items that are not Feeling instances are skipped, so their codes never protect
                // rows from deletion.
                if (model instanceof Feeling) {
                    RealmFeeling realmFeeling = ((Feeling) model).toRealmFeeling();
                    transactionRealm.insertOrUpdate(realmFeeling);
                    realmFeelingCodes.add(realmFeeling.code);
                }
            }

            if (deleteLocalObjectsNotInList) {
                // Example: stored codes happy, sad and calm with list codes happy and sad remove
                // only calm.
                RealmResults<RealmFeeling> realmFeelings = transactionRealm.where(RealmFeeling.class)
                        .not().in("code", realmFeelingCodes.toArray(new String[0]))
                        .findAll();
                realmFeelings.deleteAllFromRealm();
            }
        });
        realm.close();

    }

}
