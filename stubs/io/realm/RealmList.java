// Stand-in for Realm's RealmList: a list field whose items the in-memory Realm stores as rows of their own table.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public boolean deleteAllFromRealm() {
        for (E item : this) {
            // Items whose class has no @PrimaryKey stay stored here; Realm deletes every item.
            Realm.delete(item);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
