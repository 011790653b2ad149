/*
 * Lists, as realmGet$ and realmSet$ pairs with matching types, the fourteen stored User fields.
 * Only id (int) and created and updated (Date) are not String, so active, optOut, statusId and
 * lastLoggedIn are all kept as text.
 */
package io.realm;

import java.util.Date;

/**
 * Accessors of the Realm-stored User fields, named as Realm's annotation processor names them;
 * User implements them over its own fields.
 */
public interface bowenux_jordan_model_UserRealmProxyInterface {
    String realmGet$active();
    Date realmGet$created();
    String realmGet$email();
    String realmGet$firstName();
    String realmGet$groups();
    int realmGet$id();
    String realmGet$inviteToken();
    String realmGet$lastLoggedIn();
    String realmGet$lastName();
    String realmGet$optOut();
    String realmGet$reference();
    String realmGet$statusId();
    String realmGet$token();
    Date realmGet$updated();
    void realmSet$active(String value);
    void realmSet$created(Date value);
    void realmSet$email(String value);
    void realmSet$firstName(String value);
    void realmSet$groups(String value);
    void realmSet$id(int value);
    void realmSet$inviteToken(String value);
    /**
     * lastLoggedIn goes in as a String; unlike created and updated, no Date type is involved at
     * this level.
     */
    void realmSet$lastLoggedIn(String value);
    void realmSet$lastName(String value);
    void realmSet$optOut(String value);
    void realmSet$reference(String value);
    void realmSet$statusId(String value);
    void realmSet$token(String value);
    void realmSet$updated(Date value);
}
