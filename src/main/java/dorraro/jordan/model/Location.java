/*
 * Holds a recording place's name, read from the JSON key "name" and stored by Realm; clone returns
 * a new unmanaged Location with the same name.
 */
package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;

/**
 * Where a teaching was recorded; stored with its Audio.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location extends RealmObject {

    @JsonProperty("name")
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Built with the setter instead of super.clone, giving a plain object not tied to any Realm.
     */
    @Override
    public Location clone() {
        Location copy = new Location();
        copy.setName(getName());
        return copy;
    }
}
