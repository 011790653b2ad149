/*
 * Stand-in for Realm's base of stored classes (see Realm.java): a subclass's fields are its columns.
 */
package io.realm;

public abstract class RealmObject {
}
