/*
 * Stand-in for Realm's queries (see Realm.java): equality conditions and a sort by a field.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private Comparator<Map<String, Object>> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Checks only that the field exists, not its type, whereas Realm rejects an Integer condition
     * on a field of another type.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        checkField(fieldName);
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName);
        Comparator<Map<String, Object>> comparator = Comparator.comparing(
                row -> (Comparable) row.get(fieldName), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.ASCENDING ? comparator : comparator.reversed();
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<Map.Entry<Object, Map<String, Object>>> matches = new ArrayList<>();
        for (Map.Entry<Object, Map<String, Object>> row : realm.table(clazz.getSimpleName()).entrySet()) {
            if (matches(row.getValue())) {
                matches.add(row);
            }
        }
        if (order != null) {
            matches.sort((a, b) -> order.compare(a.getValue(), b.getValue()));
        }
        List<Object> keys = new ArrayList<>();
        List<E> objects = new ArrayList<>();
        for (Map.Entry<Object, Map<String, Object>> row : matches) {
            keys.add(row.getKey());
            objects.add((E) Realm.fromRow(row.getValue()));
        }
        // The results are a snapshot made now, not live results that update with later writes as
        // in Realm.
        return new RealmResults<>(realm, clazz.getSimpleName(), keys, objects);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Map<String, Object> row) {
        for (Object[] condition : conditions) {
            Object value = row.get((String) condition[0]);
            if (value instanceof Number && condition[1] != null
                    ? ((Number) value).longValue() != ((Number) condition[1]).longValue()
                    : !Objects.equals(value, condition[1])) {
                return false;
            }
        }
        return true;
    }

    private void checkField(String fieldName) {
        for (java.lang.reflect.Field field : Realm.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'");
    }
}
