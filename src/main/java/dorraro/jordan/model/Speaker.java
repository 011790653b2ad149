/*
 * Carries a speaker's display name, read from the JSON key "display_name" and stored by Realm;
 * clone returns a new unmanaged Speaker with the same name.
 */
package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

/**
 * Who gives a teaching; stored with its Audio.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Speaker extends RealmObject {

    /**
     * A null name is left out when the object is written to JSON, through NON_NULL.
     */
    @JsonProperty("display_name")
    protected String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Uses the setter rather than super.clone, so the copy is not tied to a Realm.
     */
    @Override
    public Speaker clone() {
        Speaker copy = new Speaker();
        copy.setDisplayName(getDisplayName());
        return copy;
    }
}
