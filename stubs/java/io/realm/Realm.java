// Stand-in for Realm's io.realm.Realm (realm-android-library), whose native library does not load on the JVM:
// one process-wide in-memory store keyed by model class; objects are copied in and out by reflection on their fields.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    /** One writer at a time, as in Realm; the holder thread is the one "in transaction". */
    private static final ReentrantLock WRITE = new ReentrantLock();
    /** The rows of each table and the field values of each row when the running transaction began. */
    private static Map<Class<?>, List<Object>> undoTables;
    private static Map<Object, Object> undoValues;

    private boolean closed;

    private Realm() {
    }

    /**
     * Does nothing with the context. In Realm it loads the native library and sets the default
     * configuration, and getDefaultInstance throws until it has run.
     */
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        // Gives a fresh instance on every call, each with its own closed flag but all sharing the
        // static tables and write lock. Realm instead hands back a reference-counted instance
        // cached per thread.
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE.lock();
        synchronized (TABLES) {
            undoTables = new HashMap<>();
            undoValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : TABLES.entrySet()) {
                undoTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) undoValues.put(row, copy(row));
            }
        }
    }

    public void commitTransaction() {
        endTransaction(false);
    }

    public void cancelTransaction() {
        endTransaction(true);
    }

    private void endTransaction(boolean rollback) {
        checkOpen();
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("No write transaction is running.");
        }
        if (rollback) {
            synchronized (TABLES) {
                TABLES.clear();
                TABLES.putAll(undoTables);
                for (Map.Entry<Object, Object> row : undoValues.entrySet()) copyFields(row.getValue(), row.getKey());
            }
        }
        undoTables = null;
        undoValues = null;
        WRITE.unlock();
    }

    public boolean isInTransaction() {
        return WRITE.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    /** Runs the transaction at once on the calling thread, then the callback that applies. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Returns nothing, where Realm's version returns a RealmAsyncTask that can cancel the
     * background work.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (RuntimeException e) {
            if (onError == null) throw e;
            onError.onError(e);
            return;
        }
        if (onSuccess != null) onSuccess.onSuccess();
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        // Returns the stored row itself, a plain object of the model class. Setters on it
        // therefore change the store at once even outside a transaction, where a Realm managed
        // object would throw.
        return store(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        requirePrimaryKey(object.getClass());
        return store(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    /** Like copyToRealmOrUpdate; a class without a primary key is simply added. */
    public void insertOrUpdate(RealmModel object) {
        store(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) store(object, true);
    }

    /** A detached copy: changing it does not change the store. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Copies any object, stored or not; Realm's copyFromRealm throws IllegalArgumentException
        // for an object that is not managed.
        return copy(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    public void delete(Class<? extends RealmModel> type) {
        checkWrite();
        synchronized (TABLES) {
            TABLES.remove(type);
        }
    }

    public void deleteAll() {
        checkWrite();
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    @Override
    public void close() {
        if (!closed && isInTransaction()) cancelTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- used by RealmQuery and RealmResults ----

    /** A snapshot of the rows stored for the class. */
    List<Object> rows(Class<?> type) {
        checkOpen();
        synchronized (TABLES) {
            List<Object> table = TABLES.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }

    void remove(Collection<?> rows) {
        checkWrite();
        synchronized (TABLES) {
            for (Object row : rows) {
                List<Object> table = TABLES.get(row.getClass());
                if (table != null) table.removeIf(stored -> stored == row);
            }
        }
    }

    static Object get(Object row, String fieldName) {
        try {
            return field(row.getClass(), fieldName).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> type, String fieldName) {
        for (Field field : fields(type)) {
            if (field.getName().equals(fieldName)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + type.getSimpleName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    // ---- the store ----

    @SuppressWarnings("unchecked")
    private <E> E store(E object, boolean update) {
        checkWrite();
        Field key = primaryKey(object.getClass());
        synchronized (TABLES) {
            List<Object> table = TABLES.computeIfAbsent(object.getClass(), type -> new ArrayList<>());
            for (Object row : table) {
                if (row == object) return object;
            }
            if (key != null) {
                Object value = read(key, object);
                for (Object row : table) {
                    if (Objects.equals(read(key, row), value)) {
                        if (!update) throw new IllegalArgumentException("Primary key value already exists: " + value);
                        copyFields(object, row);
                        return (E) row;
                    }
                }
            }
            E row = copy(object);
            table.add(row);
            return row;
        }
    }

    private void requirePrimaryKey(Class<?> type) {
        if (primaryKey(type) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type.getSimpleName());
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " needs a no-argument constructor", e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) field.set(to, copyValue(field.get(from)));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Linked objects and lists are copied with the row, so no two rows share them. */
    private static Object copyValue(Object value) {
        if (value instanceof RealmModel) return copy(value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copyValue(item));
            return list;
        }
        return value;
    }
}
