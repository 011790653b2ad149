/*
 * Holds where a member's playback of one teaching stopped, read from JSON ("audio_id" into
 * teachingId, "seconds" into playbackSeconds, "updated" as pattern text) and stored by Realm
 * without a primary key. clone copies all four fields into a new unmanaged Playback.
 */
package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Where a member's playback of a teaching stopped, as the server remembers it; stored with its
 * Audio.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Playback extends RealmObject {

    @JsonProperty("user_id")
    protected int userId;

    @JsonProperty("audio_id")
    protected int teachingId;

    /**
     * Seconds from the start of the teaching, the same unit Note uses.
     */
    @JsonProperty("seconds")
    protected long playbackSeconds;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("updated")
    protected Date updated;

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

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Built field by field so the copy is a plain object outside Realm, still readable once the
     * source's Realm is closed.
     */
    @Override
    public Playback clone() {
        Playback copy = new Playback();
        copy.setUserId(getUserId());
        copy.setTeachingId(getTeachingId());
        copy.setPlaybackSeconds(getPlaybackSeconds());
        copy.setUpdated(getUpdated());
        return copy;
    }
}
