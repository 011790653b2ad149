/*
 * Stand-in for one class's Realm schema (see Realm.java). Rows keep only the values they were
 * written with, so a field added here reads as its Java default until the object is saved again.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * The attributes are ignored, so PRIMARY_KEY sets no key, unlike in Realm.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> type, FieldAttribute... attributes) {
        return add(fieldName, type);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, objectSchema);
    }

    private RealmObjectSchema add(String fieldName, Object type) {
        if (fields.put(fieldName, type) != null) {
            throw new IllegalArgumentException("Field already exists in " + className + ": " + fieldName);
        }
        return this;
    }
}
