/*
 * Holds one note as Jackson reads it and Realm stores it, with id as the primary key and
 * "audio_id" mapped to teachingId. clone copies every field into a new unmanaged Note. toJSON
 * writes this object back through Jackson into an org.json object. equals and hashCode both rest
 * on the id alone.
 */
package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

/**
 * A member's note at a playback second of one teaching; Realm-stored with the fields Migration
 * creates, and mapped from the note endpoints' JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Note extends RealmObject implements IBaseModel {

    /**
     * The order the teaching screen lists its notes in, stored in PrefsDataStore.
     */
    public enum SortType {
        /**
         * PrefsDataStore saves the constant's name and reads it back with valueOf, so renaming or
         * removing a constant makes an already stored choice fail to load.
         */
        BY_TIMESTAMP_ASC,
        BY_TIMESTAMP_DESC,
        BY_DATE_ASC,
        BY_DATE_DESC
    }

    @PrimaryKey
    @JsonProperty("id")
    protected int id;

    @JsonProperty("user_id")
    protected int userId;

    @JsonProperty("audio_id")
    protected int teachingId;

    /**
     * A position in seconds from the start of the teaching.
     */
    @JsonProperty("seconds")
    protected long playbackSeconds;

    @JsonProperty("note")
    protected String note;

    /**
     * Both dates are read and written as text in this pattern rather than as numbers.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("updated")
    protected Date updated;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("created")
    protected Date created;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTeachingId() {
        return teachingId;
    }

    public void setTeachingId(int teachingId) {
        this.teachingId = teachingId;
    }

    public long getPlaybackSeconds() {
        return playbackSeconds;
    }

    public void setPlaybackSeconds(long playbackSeconds) {
        this.playbackSeconds = playbackSeconds;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Copies all seven fields into a new unmanaged Note, usable after the Realm holding the
     * original is closed.
     */
    @Override
    public IBaseModel clone() {
        Note copy = new Note();
        copy.setId(getId());
        copy.setUserId(getUserId());
        copy.setTeachingId(getTeachingId());
        copy.setPlaybackSeconds(getPlaybackSeconds());
        copy.setNote(getNote());
        copy.setUpdated(getUpdated());
        copy.setCreated(getCreated());
        return copy;
    }

    /**
     * Fields come out under their JsonProperty names, null ones are left out through NON_NULL, and
     * dates as pattern text; the resulting string is then parsed into a JSONObject.
     */
    @Override
    public JSONObject toJSON() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Keeps Jackson from throwing when it finds no property to write.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return new JSONObject(mapper.writeValueAsString(this));
    }

    /**
     * Notes with the same id are the same note, as for Audio.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Note && getId() == ((Note) obj).getId();
    }

    /**
     * Returns the id itself, in step with equals: notes with equal ids share a hash.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
