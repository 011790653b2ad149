/*
 * Models with an int id, a copy made by clone, and a JSON form.
 */
package dorraro.jordan.model;

import org.json.JSONObject;

public interface IBaseModel {

    IBaseModel clone();

    int getId();

    JSONObject toJSON() throws Exception;
}
