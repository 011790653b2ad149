/*
 * Base class for every reply class here: it maps the JSON error field into an Error model object
 * that each subclass inherits, and ignores unknown fields.
 */
package dorraro.jordan.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResponse {
    @JsonProperty("error")
    protected dorraro.jordan.model.Error error;

    public dorraro.jordan.model.Error getError() {
        return error;
    }

    public void setError(dorraro.jordan.model.Error error) {
        this.error = error;
    }
}
