/*
 * Defines the contract between the teaching screen's presenter and its view. The presenter loads a
 * teaching and its notes by id and sets or clears the favorite flag on an Audio. The view gives
 * the presenter its audio, activity, app and preferences, and takes back progress, messages, the
 * favorite icon and the note list.
 */
package dorraro.jordan.teaching;

import android.content.Context;
import android.view.View;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.JordanApp;
import dorraro.jordan.activity.PlayerActivity;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.Note;
import dorraro.jordan.util.PrefsDataStore;

import java.util.List;

public interface TeachingContract {

    interface Presenter extends BasePresenter {
        /**
         * TeachingFragment.setPresenter calls this with itself, so the link runs both ways and
         * presenter results reach the fragment.
         */
        void setView(TeachingContract.TeachingView view);
        /**
         * Loads the teaching with this id from the database; the fragment calls it again after a
         * sort change, and the shown notes are replaced by the result.
         */
        void updateFromDB(Context context, int id);
        void pollNotes(int id);
        void markAsFavorite(Audio audio);
        void removeFavorite(Audio audio);
    }

    interface TeachingView extends BaseView<TeachingContract.Presenter> {
        Audio getAudio();
        PlayerActivity getBaseActivity();
        void dismissProgress();
        void showMessage(String message);
        void updateFavoriteIcon(boolean isFavorite);
        View getView();
        JordanApp getApp();
        void onSortUpdated();
        /**
         * The fragment's implementation clears the shown notes before adding these, so each call
         * replaces the whole list.
         */
        void setNotes(List<Note> notes);
        void onNoteClick(Note note);
        void addNoteClick();
        void switchToggled(boolean isChecked);

        /**
         * The fragment's implementation sends a library-updated broadcast tagged as coming from
         * the teaching screen, with the audio id.
         */
        void fireUpdateBroadcast();

        void showProgress(String message);

        PrefsDataStore getDataStore();
    }
}
