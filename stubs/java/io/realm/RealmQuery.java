// Stand-in for Realm's io.realm.RealmQuery (realm-android-library): filters, groups and sorts the rows of the in-memory Realm by field name.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> type;
    /** Each group is a list of or-ed clauses, each clause a list of and-ed conditions; the root group is last. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return test(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return test(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return test(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return test(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return test(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return test(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return test(field, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return test(field, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Double value) {
        return test(field, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return test(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return test(field, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return test(field, v -> Arrays.stream(values).anyMatch(value -> same(v, value)));
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return test(field, v -> v != null && Realm.compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThan(String field, double value) {
        return test(field, v -> v != null && Realm.compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return test(field, v -> v != null && Realm.compare(v, value) >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) {
        return test(field, v -> v != null && Realm.compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return test(field, v -> v != null && Realm.compare(v, value) < 0);
    }

    public RealmQuery<E> lessThan(String field, double value) {
        return test(field, v -> v != null && Realm.compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return test(field, v -> v != null && Realm.compare(v, value) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return test(field, v -> v != null && Realm.compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return test(field, v -> v != null && Realm.compare(v, from) >= 0 && Realm.compare(v, to) <= 0);
    }

    public RealmQuery<E> between(String field, double from, double to) {
        return test(field, v -> v != null && Realm.compare(v, from) >= 0 && Realm.compare(v, to) <= 0);
    }

    public RealmQuery<E> contains(String field, String value) {
        return test(field, v -> v != null && v.toString().contains(value));
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return test(field, v -> v != null && v.toString().startsWith(value));
    }

    public RealmQuery<E> isNull(String field) {
        return test(field, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String field) {
        return test(field, Objects::nonNull);
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        Realm.field(type, field);
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        for (int i = 0; i < fields.length; i++) sort(fields[i], orders[i]);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        List<List<Predicate<Object>>> root = groups.peek();
        // The result is a fixed list built now, whereas Realm's RealmResults are live and reflect
        // rows later added, changed or deleted.
        List<E> found = new ArrayList<>();
        for (Object row : realm.rows(type)) {
            if (matches(root, row)) found.add((E) row);
        }
        RealmResults<E> results = new RealmResults<>(realm, found);
        results.sort(RealmResults.order(sortFields, sortOrders));
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> test(String field, Predicate<Object> valueTest) {
        Realm.field(type, field);
        return add(row -> valueTest.test(Realm.get(row, field)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> clause : group) {
            if (clause.stream().allMatch(condition -> condition.test(row))) return true;
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Realm.compare(a, b) == 0;
        return Objects.equals(a, b);
    }
}
