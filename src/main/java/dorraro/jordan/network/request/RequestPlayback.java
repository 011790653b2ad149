/*
 * Saves and clears the listening position for an audio with the user's token, through the network
 * interface from getINetwork. ResponsePlayback reads the reply's data as a Playback, and
 * ResponsePlaybackDelete reads it as a public int.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.Playback;
import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

public class RequestPlayback extends Request {

    public Observable<ResponsePlayback> put(Context context, User user, int audioId, double seconds) {
        // Audio id 0 returns null without a request, as in delete below, so callers must check for
        // null before subscribing.
        if (audioId == 0)
            return null;

        return getINetwork(context).putPlayback(audioId, user.getToken(), seconds);
    }

    public Observable<ResponsePlaybackDelete> delete(Context context, User user, int audioId) {
        if (audioId == 0)
            return null;

        return getINetwork(context).deletePlayback(audioId, user.getToken());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponsePlaybackDelete extends BaseResponse {

        @JsonProperty("data")
        public int data;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponsePlayback extends BaseResponse {
        @JsonProperty("data")
        protected Playback playback;

        public Playback getPlayback() {
            return playback;
        }

        public void setPlayback(Playback playback) {
            this.playback = playback;
        }
    }

}
