// Stand-in for the Realm database: process-wide in-memory tables, one per model class, keyed by @PrimaryKey.
package io.realm;

import android.content.Context;
import android.util.Log;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stored rows are only touched under LOCK; queries hand out detached copies. Links to other
 * RealmObjects and RealmLists are stored as rows of their own tables.
 */
public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, Map<Object, Object>> TABLES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-writer");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;
    // Undo steps of the open transaction and the thread running it; guarded by LOCK.
    private static List<Runnable> undo;
    private static Thread writer;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {}

    public static void init(Context context) {}

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // This stub throws until setDefaultConfiguration has been called, even after init, unlike
        // Realm, where init alone sets up a default configuration.
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first.");
        }
        return new Realm();
    }

    /**
     * Nothing happens here, so an instance stays usable after close, unlike Realm, which rejects
     * use of a closed instance.
     */
    @Override
    public void close() {}

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void insertOrUpdate(RealmObject object) {
        requireTransaction();
        copy(object, true);
    }

    /**
     * Runs the block on the writer thread; its changes are committed when it returns, or undone
     * when it throws. Every asFlowable then emits again.
     */
    public void executeTransactionAsync(Transaction transaction) {
        WRITER.execute(() -> {
            // The lock is held for the whole block, so select on any other thread waits until the
            // transaction ends, unlike Realm, where readers keep seeing the last committed data
            // without blocking.
            synchronized (LOCK) {
                undo = new ArrayList<>();
                writer = Thread.currentThread();
                try {
                    transaction.execute(this);
                } catch (RuntimeException e) {
                    for (int i = undo.size() - 1; i >= 0; i--) {
                        undo.get(i).run();
                    }
                    Log.e("Realm", "Transaction failed and was cancelled", e);
                    return;
                } finally {
                    undo = null;
                    writer = null;
                }
            }
            for (Runnable listener : LISTENERS) {
                listener.run();
            }
        });
    }

    static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    static <E> List<E> select(Class<E> clazz, Predicate<Object> where) {
        synchronized (LOCK) {
            List<E> rows = new ArrayList<>();
            for (Object row : table(clazz).values()) {
                if (where.test(row)) {
                    // Unlike Realm's managed objects, these copies never update, and changing
                    // them, even outside a transaction, is not stored.
                    rows.add(clazz.cast(copy(row, false)));
                }
            }
            return rows;
        }
    }

    /**
     * Removes the stored row with the primary key of the given (stored or detached) object.
     */
    static void delete(Object object) {
        requireTransaction();
        Map<Object, Object> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        // A row of a class with no @PrimaryKey field cannot be found here and stays stored, unlike
        // Realm, which deletes any managed object.
        if (key != null) {
            Object id = get(key, object);
            Object removed = table.remove(id);
            if (removed != null) {
                undo.add(() -> table.put(id, removed));
            }
        }
    }

    /**
     * Resolves a field path such as "actType.code" into its chain of fields.
     */
    static Field[] path(Class<?> clazz, String path) {
        String[] names = path.split("\\.");
        Field[] chain = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            chain[i] = fields(clazz).get(names[i]);
            if (chain[i] == null) {
                throw new IllegalArgumentException("Invalid field '" + names[i] + "' in " + clazz.getSimpleName());
            }
            clazz = chain[i].getType();
        }
        return chain;
    }

    static Object value(Object row, Field[] chain) {
        for (Field field : chain) {
            if (row == null) {
                return null;
            }
            row = get(field, row);
        }
        return row;
    }

    private static void requireTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Realm data can only be changed inside a transaction.");
        }
    }

    /**
     * Stores the object (upserting linked objects too) and returns the stored row, or returns a
     * detached copy of a stored row.
     */
    private static Object copy(Object source, boolean store) {
        Class<?> clazz = source.getClass();
        Map<Object, Object> table = table(clazz);
        Field key = primaryKey(clazz);
        Object id = key == null ? new Object() : get(key, source);
        Object target = store ? table.get(id) : null;
        try {
            if (target == null) {
                target = clazz.getDeclaredConstructor().newInstance();
                if (store) {
                    table.put(id, target);
                    undo.add(() -> table.remove(id));
                }
            } else {
                Object row = target;
                List<Object> old = new ArrayList<>();
                for (Field field : fields(clazz).values()) {
                    old.add(field.get(row));
                }
                undo.add(() -> {
                    int i = 0;
                    for (Field field : fields(clazz).values()) {
                        set(field, row, old.get(i++));
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Field field : fields(clazz).values()) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                value = copy(value, store);
            } else if (field.getType() == RealmList.class) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object item : (RealmList<?>) value) {
                        list.add(copy(item, store));
                    }
                }
                value = list;
            } else if (value == null && store && field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException(clazz.getSimpleName() + "." + field.getName() + " is required");
            }
            set(field, target, value);
        }
        return target;
    }

    private static Map<Object, Object> table(Class<?> clazz) {
        synchronized (LOCK) {
            return TABLES.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        }
    }

    private static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            return fields;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
