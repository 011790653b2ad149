/*
 * Stand-in for Realm (io.realm), whose Android native library cannot load on the JVM. Only the
 * members the app calls. A real small database: tables of rows kept in memory and in a file in
 * the app's files folder, upsert by @PrimaryKey, queries with equalTo and sort, serialised write
 * transactions, and the stored schema version with the migration called when it differs.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    static final String CLASS_KEY = "@class";

    private static File directory;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    /** The tables this instance writes to, or null outside a transaction. */
    Map<String, LinkedHashMap<Object, Map<String, Object>>> transaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Unlike Realm, where init already installs a default configuration, this stub throws until
     * setDefaultConfiguration is also called. It also returns a new instance on every call instead
     * of Realm's cached, reference-counted instance per thread.
     */
    public static Realm getDefaultInstance() {
        if (directory == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first");
        }
        File file = new File(directory, "default.realm");
        Store store;
        synchronized (stores) {
            store = stores.get(file.getPath());
            if (store == null) {
                store = new Store(file, defaultConfiguration.getSchemaVersion());
                stores.put(file.getPath(), store);
            }
        }
        store.migrateTo(defaultConfiguration);
        return new Realm(store);
    }

    public void beginTransaction() {
        checkOpen();
        store.writeLock.lock();
        // Realm throws when beginTransaction is called on an instance that is already in a
        // transaction. Here the lock is reentrant and the pending copy is silently replaced.
        transaction = Store.copy(store.tables);
    }

    public void commitTransaction() {
        if (transaction == null) {
            throw new IllegalStateException("Not in a transaction");
        }
        try {
            store.tables = transaction;
            store.save(store.file);
        } finally {
            transaction = null;
            store.writeLock.unlock();
        }
    }

    public void insertOrUpdate(RealmObject object) {
        if (transaction == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
        Map<String, Object> row = toRow(object);
        Object key = primaryKey(object.getClass(), row);
        transaction.computeIfAbsent(object.getClass().getSimpleName(), name -> new LinkedHashMap<>()).put(key, row);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Writes the committed data to a new file; fails when the file already exists.
     */
    public void writeCopyTo(File destination) throws IOException {
        checkOpen();
        if (destination.exists()) {
            throw new IOException("File already exists: " + destination);
        }
        store.save(destination);
    }

    @Override
    public void close() {
        if (transaction != null) {
            transaction = null;
            store.writeLock.unlock();
        }
        closed = true;
    }

    /** The rows of a table as this instance sees them: its own writes inside a transaction. */
    Map<Object, Map<String, Object>> table(String name) {
        checkOpen();
        Map<String, LinkedHashMap<Object, Map<String, Object>>> tables = transaction != null ? transaction : store.tables;
        Map<Object, Map<String, Object>> table = tables.get(name);
        return table != null ? table : new LinkedHashMap<>();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object primaryKey(Class<?> clazz, Map<String, Object> row) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return row.get(field.getName());
            }
        }
        return UUID.randomUUID().toString();
    }

    static Map<String, Object> toRow(RealmObject object) {
        Map<String, Object> row = new HashMap<>();
        row.put(CLASS_KEY, object.getClass().getName());
        try {
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                // A linked RealmObject is stored as a copy inside the row, not as a row of its own
                // table as in Realm.
                if (value instanceof RealmObject) {
                    value = toRow((RealmObject) value);
                } else if (value instanceof Date) {
                    value = new Date(((Date) value).getTime());
                }
                row.put(field.getName(), value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    static Object fromRow(Map<String, Object> row) {
        try {
            Class<?> clazz = Class.forName((String) row.get(CLASS_KEY), true, Realm.class.getClassLoader());
            Object object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                if (row.containsKey(field.getName())) {
                    Object value = row.get(field.getName());
                    if (value instanceof Map) {
                        value = fromRow((Map<String, Object>) value);
                    } else if (value instanceof Date) {
                        value = new Date(((Date) value).getTime());
                    }
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One database file: committed tables are never changed in place, only replaced. */
    static class Store {
        final File file;
        final ReentrantLock writeLock = new ReentrantLock();
        volatile Map<String, LinkedHashMap<Object, Map<String, Object>>> tables = new HashMap<>();
        volatile long version;

        @SuppressWarnings("unchecked")
        Store(File file, long version) {
            this.file = file;
            this.version = version;
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    this.version = in.readLong();
                    tables = (Map<String, LinkedHashMap<Object, Map<String, Object>>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }

        void migrateTo(RealmConfiguration configuration) {
            // Opening an up-to-date database does not wait for another thread's transaction.
            if (version == configuration.getSchemaVersion()) {
                return;
            }
            writeLock.lock();
            try {
                if (version != configuration.getSchemaVersion()) {
                    DynamicRealm realm = new DynamicRealm(copy(tables));
                    // Where Realm throws RealmMigrationNeededException for a missing migration and
                    // refuses a schema version lower than the stored one, this stub calls the
                    // migration regardless, so a null migration gives a NullPointerException.
                    configuration.getMigration().migrate(realm, version, configuration.getSchemaVersion());
                    tables = realm.tables;
                    version = configuration.getSchemaVersion();
                    save(file);
                }
            } finally {
                writeLock.unlock();
            }
        }

        void save(File destination) {
            destination.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(destination))) {
                out.writeLong(version);
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + destination, e);
            }
        }

        static Map<String, LinkedHashMap<Object, Map<String, Object>>> copy(Map<String, LinkedHashMap<Object, Map<String, Object>>> tables) {
            Map<String, LinkedHashMap<Object, Map<String, Object>>> copy = new HashMap<>();
            for (Map.Entry<String, LinkedHashMap<Object, Map<String, Object>>> table : tables.entrySet()) {
                copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
            return copy;
        }
    }
}
