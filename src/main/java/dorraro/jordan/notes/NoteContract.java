/*
 * Defines the two sides of the note details screen: a Presenter that creates, edits and deletes
 * notes, and a NoteView that the presenter drives and reads from. The presenter is handed its view
 * through setView. The view exposes its current note, data store and activity, and receives
 * results through onSuccess, onDeleteSuccess, onFail and showErrorMessage.
 */
package dorraro.jordan.notes;

import android.view.View;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.model.Note;
import dorraro.jordan.util.PrefsDataStore;

public interface NoteContract {

    interface Presenter extends BasePresenter {

        void setView(NoteView view);

        void createNote(int teachingId, String noteText, long seconds);

        /**
         * Overload taking a NoteUpdateCallback; NoteDetailsFragment uses it when saving on back
         * press, where the callback closes the screen.
         */
        void createNote(int teachingId, String noteText, long seconds, NotePresenter.NoteUpdateCallback noteUpdateCallback);

        void deleteNote(int noteId);

        void editNote(int teachingId, int noteId, String noteText, long seconds);

        void editNote(int teachingId, int noteId, String noteText, long seconds, NotePresenter.NoteUpdateCallback noteUpdateCallback);
    }

    interface NoteView extends BaseView<Presenter> {

        void onFail(Exception exception);

        void onSuccess(Boolean success);

        void onDeleteSuccess();

        void editNoteTimeDialog();

        void updateNote(Note note);

        Note getNote();

        View getView();

        void setNote(Note note);

        void setNoteDetailMode(NoteDetailsFragment.NoteDetailMode noteDetailMode);

        void setDuration(long duration);

        PrefsDataStore getDataStore();

        BaseActivity getBaseActivity();

        void showErrorMessage(Throwable e);

        void onNoteTextChange();
    }

}
