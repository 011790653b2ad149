package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "error" object a response carries when the server refuses a request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Error {

    /**
     * Null when the error object has no message; NON_NULL then leaves it out when written.
     */
    @JsonProperty("message")
    protected String message;

    public String getMessage() {
        return message;
    }
}
