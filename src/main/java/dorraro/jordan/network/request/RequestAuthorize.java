/*
 * Wraps two token checks and their JSON replies. authorizeUser sends a stored User's token and
 * gets a ResponseAuth, whose Auth holds an integer flag. authenticateToken sends a raw token
 * string and gets a ResponseTokenVerify, whose Data holds a Boolean flag. Both calls go through
 * the network interface from getINetwork, and unknown JSON fields are ignored.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

public class RequestAuthorize extends Request {

    /**
     * Authorizes the user with its token.
     * Response contains "authenticated: 1"
     */
    public Observable<ResponseAuth> authorizeUser(Context context, final User user) {
        // A null user yields null rather than an Observable.
        if (user == null)
            return null;
        return getINetwork(context).authorize(user.getToken());
    }

    /**
     * Takes the token string directly, so it can be used without a User object.
     */
    public Observable<ResponseTokenVerify> authenticateToken(Context context, final String token) {
        return getINetwork(context).authenticateToken(token);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseAuth extends BaseResponse {

        @JsonProperty("data")
        protected Auth auth;

        public Auth getAuth() {
            return auth;
        }

        public void setAuth(Auth auth) {
            this.auth = auth;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Auth {

            @JsonProperty("authenticated")
            private int authenticated;

            public int getAuthenticated() {
                return authenticated;
            }

            /**
             * Only the value 1 counts as authenticated; 0, 2 or a missing field (which leaves the
             * int at 0) all give false.
             */
            public boolean isAuth() {
                return authenticated == 1;
            }

            public void setAuthenticated(int authenticated) {
                this.authenticated = authenticated;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseTokenVerify extends BaseResponse {

        @JsonProperty("data")
        protected Data data;

        /**
         * False when data is absent or authenticated is null or false; only an explicit JSON true
         * gives true.
         */
        public boolean isValid() {
            return data != null && Boolean.TRUE.equals(data.authenticated);
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(JsonInclude.Include.NON_NULL)
        static class Data {

            @JsonProperty("authenticated")
            Boolean authenticated;
        }
    }
}
