// Stand-in for Realm's Sort: order of RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
