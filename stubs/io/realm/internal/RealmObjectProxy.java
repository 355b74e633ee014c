// Stand-in for Realm's proxy marker; the in-memory Realm stores plain objects, never proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
