package dorraro.jordan.network.response;

/**
 * Callback base; code and exception describe the failure.
 */
public interface IBaseResponse {
    /**
     * In case of failure
     *
     * @param code
     * @param exception
     */
    void onFailure(int code, Exception exception);
}
