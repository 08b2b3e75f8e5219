// Stand-in for Realm's io.realm.RealmResults (realm-android-library): the rows a query found in the in-memory Realm.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends ArrayList, so add, set and remove work on the list here; Realm's RealmResults throws
 * UnsupportedOperationException for them.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, Collection<E> rows) {
        super(rows);
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        realm.remove(this);
        clear();
        return true;
    }

    public boolean deleteFirstFromRealm() {
        if (isEmpty()) return false;
        realm.remove(Collections.singletonList(get(0)));
        remove(0);
        return true;
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        RealmResults<E> sorted = new RealmResults<>(realm, this);
        sorted.sort(order(Arrays.asList(fields), Arrays.asList(orders)));
        return sorted;
    }

    /** Compares rows by the fields in turn; null sorts before any value. */
    static Comparator<Object> order(List<String> fields, List<Sort> orders) {
        return (a, b) -> {
            for (int i = 0; i < fields.size(); i++) {
                int result = Realm.compare(Realm.get(a, fields.get(i)), Realm.get(b, fields.get(i)));
                if (result != 0) return orders.get(i) == Sort.DESCENDING ? -result : result;
            }
            return 0;
        };
    }
}
