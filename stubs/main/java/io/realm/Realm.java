// Stand-in for Realm Java (native database): a small in-memory store, one per realm name, shared
// by every instance opened on that name in this process. insertOrUpdate stores copies of the
// models, and of the models they link to (fields marked @Ignore, static or transient are not
// kept); queries return the stored objects, so changing them inside a transaction changes the
// store.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static final Map<Object, Boolean> DELETED = new WeakHashMap<>();
    private static Context context;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<Object>> store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Map<Class<?>, List<Object>> s = STORES.get(configuration.name);
            if (s == null) {
                s = new HashMap<>();
                STORES.put(configuration.name, s);
            }
            store = s;
        }
    }

    public static synchronized void init(Context ctx) {
        context = ctx;
    }

    /**
     * Each call makes a new instance over the shared store, whereas Realm hands back a cached,
     * reference-counted instance per thread and configuration, so here close() only marks the one
     * instance it is called on.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public static Realm getDefaultInstance() {
        return new Realm(new RealmConfiguration.Builder().build());
    }

    public String getPath() {
        return context == null ? configuration.name
                : context.getFilesDir().getAbsolutePath() + "/" + configuration.name;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Changes made before an exception in the transaction stay in the store, while Realm cancels
     * the transaction and discards them; nothing here checks the calling thread either.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /**
     * No write transaction is required here, whereas Realm throws IllegalStateException when
     * insertOrUpdate runs outside one.
     */
    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        synchronized (store) {
            List<Object> rows = rows(object.getClass());
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object value = read(object, key);
                for (Object row : rows) {
                    if (Objects.equals(read(row, key), value)) {
                        copyFields(object, row);
                        link(row);
                        return;
                    }
                }
            }
            Object row = copy(object);
            rows.add(row);
            link(row);
        }
    }

    /** The models a row links to are rows of their own class too, as in Realm. */
    private void link(Object row) {
        // Linked models are added unless an equal object is already stored, with no primary-key
        // match, so one whose key is already stored is added again; Realm updates the stored row
        // instead.
        for (Field f : storedFields(row.getClass())) {
            Object value = read(row, f);
            if (value instanceof RealmModel && !rows(value.getClass()).contains(value)) {
                rows(value.getClass()).add(value);
            }
        }
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            return new RealmQuery<>(this, (List<E>) (List<?>) new ArrayList<Object>(rows(clazz)));
        }
    }

    void delete(List<?> objects) {
        synchronized (store) {
            for (Object object : objects) {
                List<Object> rows = rows(object.getClass());
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                    }
                }
                synchronized (DELETED) {
                    DELETED.put(object, Boolean.TRUE);
                }
            }
        }
    }

    static boolean isDeleted(Object object) {
        synchronized (DELETED) {
            return DELETED.containsKey(object);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private List<Object> rows(Class<?> clazz) {
        List<Object> rows = store.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(clazz, rows);
        }
        return rows;
    }

    // ---- reflection on the models' declared fields ----

    static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : storedFields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : storedFields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object object) {
        try {
            Constructor<?> ctor = object.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            Object row = ctor.newInstance();
            copyFields(object, row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : storedFields(from.getClass())) {
                Object value = f.get(from);
                f.set(to, value instanceof RealmModel ? copy(value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
