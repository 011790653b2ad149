package dorraro.jordan.network.response;

import java.util.List;

public interface IListResponse<T> extends IBaseResponse {
    /**
     * In case of success will return a list.
     *
     * @param list
     */
    void onSuccess(List<T> list);
}
