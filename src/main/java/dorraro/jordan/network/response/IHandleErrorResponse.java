package dorraro.jordan.network.response;

/**
 * Does not extend IBaseResponse; it adds recall() alongside the boolean result.
 */
public interface IHandleErrorResponse {
    /**
     * In case of success will return boolean.
     *
     * @param success
     */
    void onSuccess(boolean success);

    void recall();
}
