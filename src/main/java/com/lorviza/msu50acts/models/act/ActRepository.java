/*
 * Saves acts parsed from JSON into the default Realm inside one asynchronous transaction. Each
 * JsonAct is converted and inserted or replaced by its primary key, and any other storable in the
 * list is skipped. With truncate set, every stored act that has a deletedAt date is then removed
 * along with its images.
 */
package com.lorviza.msu50acts.models.act;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class ActRepository implements RealmRepository {
    @Override
    public void store(List<? extends RealmStorable> realmStorables, boolean truncate) {
        Realm realm = Realm.getDefaultInstance();

        // The transaction runs on a background Realm, so the inserts and deletions happen after
        // this method returns.
        realm.executeTransactionAsync((bgRealm) -> {
            // store all received records
            for (RealmStorable obj : realmStorables) {
                if (obj instanceof JsonAct) {
                    bgRealm.insertOrUpdate(((JsonAct) obj).toRealmAct());
                }
            }

            // remove records that are deleted
            if (truncate) {
                // Images are deleted first because deleting an act from Realm does not remove the
                // objects it links to.
                RealmResults<RealmAct> deleteRealmActs = bgRealm.where(RealmAct.class).isNotNull("deletedAt").findAll();
                for(RealmAct act : deleteRealmActs) {
                    act.images.deleteAllFromRealm();
                }
                deleteRealmActs.deleteAllFromRealm();
            }
        });
        realm.close();
    }
}
