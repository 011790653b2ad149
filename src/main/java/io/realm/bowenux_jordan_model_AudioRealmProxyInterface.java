/*
 * Lists, as realmGet$ and realmSet$ pairs with matching types, the twenty stored Audio fields.
 * Linked Location, Speaker and Playback objects sit beside plain values. Of the flag-like fields,
 * active, deleted, published, firstTimePublished and haveNotes are int, while isFavorite alone is
 * boolean.
 */
package io.realm;

import dorraro.jordan.model.Location;
import dorraro.jordan.model.Playback;
import dorraro.jordan.model.Speaker;
import java.util.Date;

/**
 * Accessors of the Realm-stored Audio fields, named as Realm's annotation processor names them;
 * Audio implements them over its own fields.
 */
public interface bowenux_jordan_model_AudioRealmProxyInterface {
    int realmGet$active();
    String realmGet$albumArtLarge();
    String realmGet$albumArtSmall();
    String realmGet$audioUrl();
    Date realmGet$created();
    Date realmGet$dateRecorded();
    int realmGet$deleted();
    int realmGet$firstTimePublished();
    int realmGet$haveNotes();
    int realmGet$id();
    boolean realmGet$isFavorite();
    /**
     * A linked Location object; locationId below is a separate int, and nothing in this interface
     * keeps the two in step.
     */
    Location realmGet$location();
    int realmGet$locationId();
    String realmGet$name();
    Playback realmGet$playback();
    int realmGet$published();
    Speaker realmGet$speaker();
    int realmGet$speakerId();
    /**
     * time is a String, unlike created, dateRecorded and updated, which are Date.
     */
    String realmGet$time();
    Date realmGet$updated();
    void realmSet$active(int value);
    void realmSet$albumArtLarge(String value);
    void realmSet$albumArtSmall(String value);
    void realmSet$audioUrl(String value);
    void realmSet$created(Date value);
    void realmSet$dateRecorded(Date value);
    void realmSet$deleted(int value);
    void realmSet$firstTimePublished(int value);
    void realmSet$haveNotes(int value);
    void realmSet$id(int value);
    void realmSet$isFavorite(boolean value);
    void realmSet$location(Location value);
    void realmSet$locationId(int value);
    void realmSet$name(String value);
    void realmSet$playback(Playback value);
    void realmSet$published(int value);
    void realmSet$speaker(Speaker value);
    void realmSet$speakerId(int value);
    void realmSet$time(String value);
    void realmSet$updated(Date value);
}
