/*
 * Stand-in for Realm's schema (see Realm.java): the classes that have a table.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, LinkedHashMap<Object, Map<String, Object>>> tables;
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema(Map<String, LinkedHashMap<Object, Map<String, Object>>> tables) {
        this.tables = tables;
        for (String name : tables.keySet()) {
            classes.put(name, new RealmObjectSchema(name));
        }
    }

    /** The class's schema, or null when the class has no table. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        tables.put(className, new LinkedHashMap<>());
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }
}
