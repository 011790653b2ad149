/*
 * Holds one audio recording's metadata, filled from JSON by Jackson using the annotated keys and
 * stored by Realm with id as primary key. Public getters and setters go through the realmGet$ and
 * realmSet$ accessors, which on this class read and write the fields; a Realm proxy can override
 * them to reach stored data. Duration and display time are parsed from the "H:M:S" time string,
 * clone builds an unmanaged deep copy, and equality and hashing depend on id alone.
 */
package dorraro.jordan.model;

import android.content.Context;

import dorraro.jordan.R;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.Util;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.bowenux_jordan_model_AudioRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped when reading; when writing, null references are left out, while
 * int and boolean fields are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Audio extends RealmObject implements IBaseModel, bowenux_jordan_model_AudioRealmProxyInterface {
    /**
     * Primary key, and the only value used by equals and hashCode.
     */
    @JsonProperty("id")
    @PrimaryKey
    protected int id;

    @JsonProperty("name")
    protected String name;

    @JsonProperty("speaker_id")
    protected int speakerId;

    /**
     * Duration as "H:M:S" text, for example "00:56:59"; getDuration and getDisplayTime parse it.
     */
    @JsonProperty("time")
    protected String time;

    /**
     * Public, unlike the other fields, and set to 0 by the constructor.
     */
    @JsonProperty("have_notes")
    public int haveNotes;

    /**
     * Read from a date-only string in the given pattern; updated and created below also carry
     * hours, minutes and seconds.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @JsonProperty("date_recorded")
    protected Date dateRecorded;

    @JsonProperty("location_id")
    protected int locationId;

    @JsonProperty("published")
    protected int published;

    @JsonProperty("first_time_published")
    protected int firstTimePublished;

    @JsonProperty("active")
    protected int active;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("updated")
    protected Date updated;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("created")
    protected Date created;

    @JsonProperty("albumArtLarge")
    protected String albumArtLarge;

    @JsonProperty("albumArtSmall")
    protected String albumArtSmall;

    @JsonProperty("audioUrl")
    protected String audioUrl;

    /**
     * Jackson fills these nested objects from JSON objects under these keys, and clone copies each
     * one.
     */
    @JsonProperty("location")
    protected Location location;

    @JsonProperty("speaker")
    protected Speaker speaker;

    @JsonProperty("playback")
    protected Playback playback;

    @JsonProperty("is_favorite")
    protected boolean isFavorite;

    /**
     * Has no public getter or setter, so it is reached through the realm accessors, as clone does.
     */
    @JsonProperty("deleted")
    protected int deleted;

    /**
     * On a Realm proxy the object context is injected first; haveNotes is then set to 0 through
     * its accessor rather than the field.
     */
    public Audio() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$haveNotes(0);
    }

    /**
     * Builds a new ObjectMapper on each call; malformed JSON, or a value that does not fit a
     * field's type, throws IOException.
     */
    public static Audio fromJson(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(json, Audio.class);
    }

    /**
     * Each public accessor calls the matching realm accessor rather than the field, so a subclass
     * that overrides those accessors is read through.
     */
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public int getSpeakerId() {
        return realmGet$speakerId();
    }

    public void setSpeakerId(int speakerId) {
        realmSet$speakerId(speakerId);
    }

    public String getTime() {
        return realmGet$time();
    }

    public void setTime(String time) {
        realmSet$time(time);
    }

    public int getHaveNotes() {
        return realmGet$haveNotes();
    }

    public void setHaveNotes(int haveNotes) {
        realmSet$haveNotes(haveNotes);
    }

    /**
     * Converts "H:M:S" to milliseconds: "00:56:59" gives 3,419,000. Parts are read left to right
     * as hours, minutes and seconds, so "56:59" means 56 h 59 m. A non-numeric part throws
     * NumberFormatException here, unlike in getDisplayTime; JSON leaves it out, as it is derived.
     */
    @JsonIgnore
    public long getDuration() {
        //00:56:59
        String[] parts = realmGet$time().split(":");
        // Missing trailing parts count as zero, so "5" is 5 hours, or 18,000,000 ms; a null time
        // throws NullPointerException at the split.
        int secs = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
        int mins = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
        // split always returns at least one part, so hours is always parsed; an empty time throws
        // NumberFormatException.
        int hrs = parts.length >= 1 ? Integer.parseInt(parts[0]) : 0;

        // Each TimeUnit conversion returns a long, so large hour counts do not overflow int.
        return TimeUnit.SECONDS.toMillis(secs) + TimeUnit.MINUTES.toMillis(mins) + TimeUnit.HOURS.toMillis(hrs);
    }

    public Date getDateRecorded() {
        return realmGet$dateRecorded();
    }

    public void setDateRecorded(Date dateRecorded) {
        realmSet$dateRecorded(dateRecorded);
    }

    /**
     * Builds a short label from the same "H:M:S" parts, each followed by a space: "01:05:30" gives
     * "1h 5m ", "00:00:45" gives "45s ", and "00:00:00" gives an empty string.
     */
    public String getDisplayTime() {
        try {
            String[] parts = realmGet$time().split(":");
            int secs = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
            int mins = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
            int hrs = parts.length >= 1 ? Integer.parseInt(parts[0]) : 0;
            StringBuilder builder = new StringBuilder();
            if (hrs > 0) {
                builder.append(hrs).append("h ");
            }

            if (mins > 0) {
                builder.append(mins).append("m ");
            }

            // Seconds are shown only when there are no hours, so "01:00:30" gives "1h ".
            if (hrs == 0 && secs > 0) {
                builder.append(secs).append("s ");
            }

            return builder.toString();
        } catch (Exception e) {
            // Any parse failure, including a null time, is logged and falls through to the raw
            // time string below, which may itself be null.
            ExceptionLogger.log(e);
        }
        return realmGet$time();
    }

    /**
     * A missing date or a negative epoch time, meaning before 1970, is shown as unknown.
     */
    public String getRecordedDateString(Context context) {
        if (getDateRecorded() == null || getDateRecorded().getTime() < 0) {
            return context.getString(R.string.unknown);
        } else {
            // getTime() is milliseconds since 1970, handed to Util.getDate for formatting.
            return Util.getDate(getDateRecorded().getTime());
        }

    }

    public int getLocationId() {
        return realmGet$locationId();
    }

    public void setLocationId(int locationId) {
        realmSet$locationId(locationId);
    }

    public int getPublished() {
        return realmGet$published();
    }

    public void setPublished(int published) {
        realmSet$published(published);
    }

    public int getFirstTimePublished() {
        return realmGet$firstTimePublished();
    }

    public void setFirstTimePublished(int firstTimePublished) {
        realmSet$firstTimePublished(firstTimePublished);
    }

    public int getActive() {
        return realmGet$active();
    }

    public void setActive(int active) {
        realmSet$active(active);
    }

    public Date getUpdated() {
        return realmGet$updated();
    }

    public void setUpdated(Date updated) {
        realmSet$updated(updated);
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public void setCreated(Date created) {
        realmSet$created(created);
    }

    public String getAlbumArtLarge() {
        return realmGet$albumArtLarge();
    }

    public void setAlbumArtLarge(String albumArtLarge) {
        realmSet$albumArtLarge(albumArtLarge);
    }

    public String getAlbumArtSmall() {
        return realmGet$albumArtSmall();
    }

    public void setAlbumArtSmall(String albumArtSmall) {
        realmSet$albumArtSmall(albumArtSmall);
    }

    public String getAudioUrl() {
        return realmGet$audioUrl();
    }

    public void setAudioUrl(String audioUrl) {
        realmSet$audioUrl(audioUrl);
    }

    public Location getLocation() {
        return realmGet$location();
    }

    public void setLocation(Location location) {
        realmSet$location(location);
    }

    public Speaker getSpeaker() {
        return realmGet$speaker();
    }

    public void setSpeaker(Speaker speaker) {
        realmSet$speaker(speaker);
    }

    public Playback getPlayback() {
        return realmGet$playback();
    }

    public void setPlayback(Playback playback) {
        realmSet$playback(playback);
    }

    public boolean isFavorite() {
        return realmGet$isFavorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$isFavorite(favorite);
    }

    /**
     * Copies every field into a new Audio built with the constructor, so the copy is not a Realm
     * proxy; Location, Speaker and Playback are cloned, while the Date objects are shared with the
     * source.
     */
    @Override
    public IBaseModel clone() {
        Audio audio = new Audio();

        // Strings are shared too, which has no effect since they cannot change.
        audio.setId(getId());
        audio.setName(getName());
        audio.setSpeakerId(getSpeakerId());
        audio.setTime(getTime());
        audio.setDateRecorded(getDateRecorded());
        audio.setLocationId(getLocationId());
        audio.setPublished(getPublished());
        audio.setFirstTimePublished(getFirstTimePublished());
        audio.setActive(getActive());
        audio.setUpdated(getUpdated());
        audio.setCreated(getCreated());
        audio.setAlbumArtLarge(getAlbumArtLarge());
        audio.setAlbumArtSmall(getAlbumArtSmall());
        audio.setAudioUrl(getAudioUrl());
        // A null nested object stays null in the copy rather than being cloned.
        if (getLocation() != null) {
            audio.setLocation(getLocation().clone());
        }

        if (getSpeaker() != null) {
            audio.setSpeaker(getSpeaker().clone());
        }

        if (getPlayback() != null) {
            audio.setPlayback(getPlayback().clone());
        }

        // favorite, haveNotes and deleted are copied last, and deleted uses its realm accessor
        // because it has no public setter.
        audio.setFavorite(isFavorite());
        audio.setHaveNotes(getHaveNotes());
        audio.realmSet$deleted(realmGet$deleted());
        return audio;
    }

    @Override
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    /**
     * Writes this object with Jackson, then parses the text into a JSONObject, so the
     * pretty-printing is lost; empty nested beans are written instead of throwing.
     */
    @Override
    public JSONObject toJSON() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
        return new JSONObject(writer.writeValueAsString(this));
    }

    /**
     * Only ids are compared, so two Audios with the same id but different other fields are equal;
     * a null or non-Audio argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Audio) {
            // getId() goes through the realm accessor on both sides, so a proxy compares its
            // stored id.
            return getId() == ((Audio) obj).getId();
        }
        return false;
    }

    /**
     * The id itself, matching equals.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * These accessors read and write the fields directly, with no check or conversion.
     */
    @Override
    public int realmGet$active() {
        return active;
    }

    @Override
    public String realmGet$albumArtLarge() {
        return albumArtLarge;
    }

    @Override
    public String realmGet$albumArtSmall() {
        return albumArtSmall;
    }

    @Override
    public String realmGet$audioUrl() {
        return audioUrl;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public Date realmGet$dateRecorded() {
        return dateRecorded;
    }

    @Override
    public int realmGet$deleted() {
        return deleted;
    }

    @Override
    public int realmGet$firstTimePublished() {
        return firstTimePublished;
    }

    @Override
    public int realmGet$haveNotes() {
        return haveNotes;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public Location realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$locationId() {
        return locationId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public Playback realmGet$playback() {
        return playback;
    }

    @Override
    public int realmGet$published() {
        return published;
    }

    @Override
    public Speaker realmGet$speaker() {
        return speaker;
    }

    @Override
    public int realmGet$speakerId() {
        return speakerId;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    @Override
    public Date realmGet$updated() {
        return updated;
    }

    /**
     * Setters store the value without validation; a negative id or a null name is kept as given.
     */
    @Override
    public void realmSet$active(int value) {
        this.active = value;
    }

    @Override
    public void realmSet$albumArtLarge(String value) {
        this.albumArtLarge = value;
    }

    @Override
    public void realmSet$albumArtSmall(String value) {
        this.albumArtSmall = value;
    }

    @Override
    public void realmSet$audioUrl(String value) {
        this.audioUrl = value;
    }

    @Override
    public void realmSet$created(Date value) {
        this.created = value;
    }

    @Override
    public void realmSet$dateRecorded(Date value) {
        this.dateRecorded = value;
    }

    @Override
    public void realmSet$deleted(int value) {
        this.deleted = value;
    }

    @Override
    public void realmSet$firstTimePublished(int value) {
        this.firstTimePublished = value;
    }

    @Override
    public void realmSet$haveNotes(int value) {
        this.haveNotes = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$isFavorite(boolean value) {
        this.isFavorite = value;
    }

    @Override
    public void realmSet$location(Location value) {
        this.location = value;
    }

    @Override
    public void realmSet$locationId(int value) {
        this.locationId = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$playback(Playback value) {
        this.playback = value;
    }

    @Override
    public void realmSet$published(int value) {
        this.published = value;
    }

    @Override
    public void realmSet$speaker(Speaker value) {
        this.speaker = value;
    }

    @Override
    public void realmSet$speakerId(int value) {
        this.speakerId = value;
    }

    @Override
    public void realmSet$time(String value) {
        this.time = value;
    }

    @Override
    public void realmSet$updated(Date value) {
        this.updated = value;
    }
}
