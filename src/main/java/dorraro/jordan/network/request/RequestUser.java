/*
 * Signs a member in by username and password through the network interface from getINetwork, and
 * reads the reply's data object into a User held by ResponseUser.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

public class RequestUser extends Request {

    /**
     * Signs in with the member's username and password, not a stored User.
     */
    public Observable<ResponseUser> get(Context context, String username, String password) {
        return getINetwork(context).getUser(username, password);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseUser extends BaseResponse {

        /**
         * Filled from the JSON data field; it stays null when the reply has no data, for example
         * when only error is set.
         */
        @JsonProperty("data")
        protected User user;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

}
