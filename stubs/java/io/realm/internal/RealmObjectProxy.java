/*
 * Stand-in for the interface of Realm's generated proxy classes (see io/realm/Realm.java). This
 * stand-in hands out plain objects, never proxies.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
