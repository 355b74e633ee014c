// Stand-in for Realm's Case: string matching mode of RealmQuery.contains.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
