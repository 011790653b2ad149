/*
 * Binds a note-editing layout to the view. init looks up the text field, the time label and the
 * updated label and wires their listeners back to the view; setNote then fills them from a Note.
 * init must run before setNote or getNoteText, since the widget fields are null until then.
 */
package dorraro.jordan.notes;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TextView;

import dorraro.jordan.R;
import dorraro.jordan.model.Note;
import dorraro.jordan.util.Util;

public class NoteViewModel {

    protected TextView updated;
    protected TextView noteTime;
    protected EditText noteET;

    protected NoteContract.NoteView view;
    protected NoteContract.Presenter presenter;

    NoteViewModel(NoteContract.NoteView view, NoteContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    public void init() {
        noteET = view.getView().findViewById(R.id.noteET);
        noteTime = view.getView().findViewById(R.id.noteTime);
        updated = view.getView().findViewById(R.id.updated);
        // The lambda parameter shadows the view field, hence this.view; the time dialog opens only
        // once setNote has filled in a playback time.
        noteTime.setOnClickListener(view -> {
            if (!noteTime.getText().toString().isEmpty()) {
                this.view.editNoteTimeDialog();
            }
        });

        noteET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including the setText call in setNote, so loading a note
                // also reports a text change to the view.
                view.onNoteTextChange();
            }
        });

        noteET.requestFocus();
    }

    public void setNote(Note note) {
        // A null note leaves every field unchanged.
        if (note != null) {
            noteET.setText(note.getNote());
            // Shows the updated time as a dd MMMM, yyyy date, then "at", then a 12-hour hh:mm a
            // time.
            updated.setText(String.format("%s at %s"
                , Util.getDateTime(note.getUpdated().getTime(), "dd MMMM, yyyy")
                , Util.getDateTime(note.getUpdated().getTime(), "hh:mm a")
            ));
            // Renders the seconds as minutes and seconds, for example 125 becomes 02:05.
            noteTime.setText(DateUtils.formatElapsedTime(note.getPlaybackSeconds()));
        }
    }

    public String getNoteText() {
        return noteET.getText().toString();
    }
}
