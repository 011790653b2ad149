/*
 * Issues the note calls for one audio (list, create, edit and delete), each passing the user's
 * token to the network interface from getINetwork. Replies are read into three classes that share
 * BaseResponse's error field: ResponseNotes for a list, ResponseNote for one created or edited
 * note, and ResponseNoteDelete for a boolean result.
 */
package dorraro.jordan.network.request;

import android.content.Context;

import dorraro.jordan.model.Note;
import dorraro.jordan.model.User;
import dorraro.jordan.network.response.BaseResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Observable;

import java.util.List;

public class RequestNote extends Request {

    public Observable<ResponseNotes> getAllNotes(Context context, User user, int audioId) {
        // Only getAllNotes checks for a null user and returns null; the other methods call
        // user.getToken() directly, so a null user throws NullPointerException there.
        if (user == null)
            return null;
        return getINetwork(context).getNoteByAudioId(user.getToken(), audioId);
    }

    /**
     * playbackSeconds is the note's position in the audio, sent as a double.
     */
    public Observable<ResponseNote> createNote(Context context, User user, int audioId, double playbackSeconds, String note) {
        return getINetwork(context).createNote(user.getToken(), audioId, playbackSeconds, note);
    }

    public Observable<ResponseNote> editNote(Context context, User user, int noteId, int audioId, double playbackSeconds, String note) {
        // The argument order differs from createNote: noteId comes before the token here.
        return getINetwork(context).editNote(noteId, user.getToken(), audioId, playbackSeconds, note);
    }

    public Observable<ResponseNoteDelete> deleteNote(Context context, User user, int noteId) {
        return getINetwork(context).deleteNote(noteId, user.getToken());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseNoteDelete extends BaseResponse {

        /**
         * Boolean payload of the delete reply; it has no getter.
         */
        @JsonProperty("data")
        protected boolean data;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseNote extends BaseResponse {

        @JsonProperty("data")
        protected Note note;

        public Note getNote() {
            return note;
        }

        public void setNote(Note note) {
            this.note = note;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ResponseNotes extends BaseResponse {

        @JsonProperty("data")
        protected List<Note> notes;

        public List<Note> getNotes() {
            return notes;
        }

        public void setNotes(List<Note> notes) {
            this.notes = notes;
        }
    }
}
