// Stand-in for Realm's io.realm.Sort (realm-android-library): sort order of queries and results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
