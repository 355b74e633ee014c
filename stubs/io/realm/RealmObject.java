// Stand-in for Realm's RealmObject: base class of the models the in-memory Realm stores.
package io.realm;

public abstract class RealmObject {
}
