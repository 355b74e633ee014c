// Stand-in for Realm's RealmResults: a sorted snapshot of a query that asFlowable re-runs after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {
    private final Class<E> clazz;
    private final Predicate<Object> where;
    private final String sortField;
    private final Sort sortOrder;
    private final List<E> rows;

    @SuppressWarnings("unchecked")
    RealmResults(Class<E> clazz, Predicate<Object> where, String sortField, Sort sortOrder) {
        this.clazz = clazz;
        this.where = where;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.rows = Realm.select(clazz, where);
        if (sortField != null) {
            Field[] chain = Realm.path(clazz, sortField);
            // Nulls sort first in ascending order
            Comparator<E> comparator = Comparator.comparing(row -> (Comparable<Object>) Realm.value(row, chain),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(clazz, where, field, order);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /**
     * Always true in this stub, unlike Realm, where an async query reports false until it has
     * loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Needs no write transaction in this stub, unlike Realm, which throws outside one.
     */
    public boolean deleteAllFromRealm() {
        for (E row : rows) {
            Realm.delete(row);
        }
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }

    /**
     * Emits fresh results now and after every committed transaction, on the subscribing thread's
     * looper (or the writer thread when it has none). The first query runs once the listener is
     * added, so a commit in between is not missed. Never completes.
     */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Looper looper = Looper.myLooper();
            Handler handler = looper == null ? null : new Handler(looper);
            Runnable emit = () -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(new RealmResults<>(clazz, where, sortField, sortOrder));
                }
            };
            Runnable listener = handler == null ? emit : () -> handler.post(emit);
            Realm.addListener(listener);
            emitter.setCancellable(() -> Realm.removeListener(listener));
            emit.run();
        }, BackpressureStrategy.LATEST);
    }
}
