/*
 * Stand-in for Realm's schema-level access during a migration (see Realm.java): tables by class
 * name, which the migration can change before they are committed with the new version.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealm {

    final Map<String, LinkedHashMap<Object, Map<String, Object>>> tables;
    private final RealmSchema schema;

    DynamicRealm(Map<String, LinkedHashMap<Object, Map<String, Object>>> tables) {
        this.tables = tables;
        this.schema = new RealmSchema(tables);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes every object of the class. */
    public void delete(String className) {
        // Drops the table too; Realm keeps the class.
        tables.remove(className);
    }
}
