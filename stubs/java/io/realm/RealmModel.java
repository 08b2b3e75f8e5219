// Stand-in for Realm's io.realm.RealmModel (realm-android-library): marks a class the in-memory Realm stores.
package io.realm;

public interface RealmModel {
}
