/*
 * Stand-in for Realm's query results (see Realm.java): the matching objects, which can be deleted
 * from the database inside a write transaction.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final String table;
    private final List<Object> keys;
    private final List<E> objects;

    RealmResults(Realm realm, String table, List<Object> keys, List<E> objects) {
        this.realm = realm;
        this.table = table;
        this.keys = keys;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Returns false when there was nothing to delete. */
    public boolean deleteAllFromRealm() {
        if (realm.transaction == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
        if (keys.isEmpty()) {
            return false;
        }
        java.util.Map<Object, java.util.Map<String, Object>> rows = realm.transaction.get(table);
        if (rows != null) {
            // The list keeps its objects afterwards; Realm's results would empty.
            rows.keySet().removeAll(keys);
        }
        return true;
    }
}
