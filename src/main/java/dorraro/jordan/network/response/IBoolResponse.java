package dorraro.jordan.network.response;

public interface IBoolResponse extends IBaseResponse {
    /**
     * In case of success will return boolean.
     *
     * @param success
     */
    void onSuccess(boolean success);
}
