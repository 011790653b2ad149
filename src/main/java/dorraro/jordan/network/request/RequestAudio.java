/*
 * Builds the request for the audio list and maps its JSON reply. getAll reads a stored "since
 * updated" value from PrefsDataStore and passes it, with the user's token, to the network
 * interface from getINetwork. The reply is read into ResponseAudio: its data list holds the
 * audios, and its pagination object carries next_since_updated_at. Unknown JSON fields are ignored
 * when reading.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.Audio;
import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;
import dorraro.jordan.util.PrefsDataStore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

import java.util.List;

public class RequestAudio extends Request {

    public static String PREF_SINCE_UPDATE_KEY = "since_updated";

    /**
     * Fetches the audios updated since the stored "since updated" value.
     */
    public Observable<ResponseAudio> getAll(Context context, User user) {
        // A null user yields null instead of an Observable, so callers must check before
        // subscribing.
        if (user == null)
            return null;

        // When nothing is stored under the key, "0" is sent as the since value.
        String sincePref = PrefsDataStore.getInstance(context).getString(PREF_SINCE_UPDATE_KEY, "0");
        return getINetwork(context).getAllAudios(user.getToken(), sincePref);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Pagination {

        /**
         * Since value the server reports for the next request, read from next_since_updated_at; it
         * stays null when the reply omits it.
         */
        @JsonProperty("next_since_updated_at")
        public String sinceUpdateAt;

        public String getSinceUpdateAt() {
            return sinceUpdateAt;
        }

        public void setSinceUpdateAt(String sinceUpdateAt) {
            this.sinceUpdateAt = sinceUpdateAt;
        }


    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseAudio extends BaseResponse {

        @JsonProperty("data")
        protected List<Audio> audios;

        @JsonProperty("pagination")
        protected Pagination page;

        public List<Audio> getAudios() {
            return audios;
        }

        public Pagination getPage() {
            return page;
        }

        public void setAudios(List<Audio> audios) {
            this.audios = audios;
        }

        public void setPage(Pagination page) {
            this.page = page;
        }
    }

}
