/*
 * Sets and removes an audio's favorite mark with the user's token, through the network interface
 * from getINetwork. ResponseFavorite reads the reply's data field as a FavoriteResObj, while
 * ResponseFavoriteDelete reads it as a plain int.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.FavoriteResObj;
import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

public class RequestFavorite extends Request {

    public Observable<ResponseFavorite> put(Context context, User user, int audioId) {
        // An audio id of 0 makes the method return null without sending anything; delete follows
        // the same rule, so callers must check for null.
        if (audioId == 0)
            return null;

        return getINetwork(context).setFavorite(audioId, user.getToken());
    }

    public Observable<ResponseFavoriteDelete> delete(Context context, User user, int audioId) {
        if (audioId == 0)
            return null;

        return getINetwork(context).deleteFavorite(audioId, user.getToken());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseFavoriteDelete extends BaseResponse {

        /**
         * Integer payload of the delete reply; it has no getter.
         */
        @JsonProperty("data")
        protected int data;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseFavorite extends BaseResponse {

        @JsonProperty("data")
        protected FavoriteResObj favorite;

        public FavoriteResObj getFavorite() {
            return favorite;
        }

        public void setFavorite(FavoriteResObj favorite) {
            this.favorite = favorite;
        }
    }
}
