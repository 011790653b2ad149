package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "data" of a favourite reply; the app reads nothing from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteResObj {
}
