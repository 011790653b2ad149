package dorraro.jordan.network.response;

public interface IResponse<T> extends IBaseResponse {
    /**
     * In case of success will return object.
     *
     * @param object
     */
    void onSuccess(T object);
}
