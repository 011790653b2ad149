/*
 * Distinct int codes for four error kinds: API, failure message, database, no network.
 */
package dorraro.jordan.util;

public class Constants {
    public static final int API_ERROR = 1;
    public static final int FAILURE_MESSAGE = 2;
    public static final int ERROR_DB = 3;
    public static final int ERROR_NO_NETWORK = 4;
}
