/*
 * Shows one note for adding or editing, lets the user change its text and its position in the
 * audio, and saves or deletes it through a NoteContract.Presenter. onPrepareOptionsMenu works out
 * whether there are unsaved changes by comparing the view model's text with the note and the
 * current seconds with oldPlayBackSeconds. For that reason, text changes and time picks call
 * invalidateOptionsMenu to refresh the check. onViewCreated hands whatever note setNote stored to
 * the view model. Results return through onSuccess, onDeleteSuccess and onFail, and onFail
 * restores the note from Realm.
 */
package dorraro.jordan.notes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.model.Note;
import dorraro.jordan.util.Util;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NoteDetailsFragment extends BaseFragment implements NoteContract.NoteView {

    private NoteContract.Presenter presenter;
    private Note note;
    /**
     * Seconds value at load or at the last edit save; any difference from the note's current
     * seconds counts as an unsaved change.
     */
    private long oldPlayBackSeconds;
    private NoteDetailMode mode;
    /**
     * Length of the audio in milliseconds, used only to cap the time picker.
     */
    private long duration;
    private Dialog progressDialog;
    private NoteViewModel viewModel;
    /**
     * Set by onPrepareOptionsMenu; when true, a back press saves instead of leaving.
     */
    private boolean isSaveRequire = false;

    @Override
    public void setNote(Note note) {
        this.note = note;
        // Records the baseline that the menu compares against; a null note throws here.
        oldPlayBackSeconds = note.getPlaybackSeconds();
    }

    @Override
    public void updateNote(Note note) {
        this.note = note;
        // viewModel is created in onCreate, so this must not run before it.
        viewModel.setNote(note);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_note_details;
    }

    @Override
    public void setPresenter(NoteContract.Presenter presenter) {
        this.presenter = presenter;
        // Gives the presenter this view so it can call the NoteView methods.
        this.presenter.setView(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.note);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter set before onCreate is kept; otherwise a NotePresenter is made here, before
        // the view model that needs it.
        if (presenter == null)
            setPresenter(new NotePresenter());
        viewModel = new NoteViewModel(this, presenter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Util.showKeyboard(getLifecycleActivity());
    }

    @Override
    public boolean onBackPressed() {
        Util.hideKeyboard(getLifecycleActivity());
        // Returning true keeps the screen open while saving. Each callback clears isSaveRequire
        // before calling onBackPressed again, so that second pass falls through to super instead
        // of saving twice.
        if (isSaveRequire) {
            progressDialog = Util.showProgressDialog(getLifecycleActivity());

            if (mode == NoteDetailMode.ADD) {
                // The note gets the typed text first so the local copy matches what is sent.
                note.setNote(viewModel.getNoteText());
                presenter.createNote(note.getTeachingId(), viewModel.getNoteText(), note.getPlaybackSeconds(), () -> {
                    isSaveRequire = false;
                    dismissProgress();
                    getBaseActivity().onBackPressed();
                });
            } else {
                note.setNote(viewModel.getNoteText());
                // The baseline moves to the saved seconds so the time no longer counts as changed.
                oldPlayBackSeconds = note.getPlaybackSeconds();
                presenter.editNote(note.getTeachingId(), note.getId(), viewModel.getNoteText(), note.getPlaybackSeconds(), () -> {
                    isSaveRequire = false;
                    dismissProgress();
                    getBaseActivity().onBackPressed();
                });
            }

            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDetach() {
        // Closes any progress dialog so it is not left showing after the fragment detaches.
        dismissProgress();
        super.onDetach();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.init();
        viewModel.setNote(note);
    }

    @Override
    public void onNoteTextChange() {
        getBaseActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Example: in EDIT with text and seconds unchanged, done is hidden and edit and delete are
        // shown; change either, or be in ADD, and only done is shown. If mode is unset and the
        // seconds match, neither branch runs and isSaveRequire keeps its last value.
        if (mode == NoteDetailMode.EDIT && viewModel.getNoteText().equals(note.getNote()) && oldPlayBackSeconds == note.getPlaybackSeconds()) {
            isSaveRequire = false;
            menu.findItem(R.id.done).setVisible(false);
            menu.findItem(R.id.edit).setVisible(true);
            menu.findItem(R.id.delete).setVisible(true);
        } else if ((mode == NoteDetailMode.EDIT && !viewModel.getNoteText().equals(note.getNote())) || mode == NoteDetailMode.ADD || oldPlayBackSeconds != note.getPlaybackSeconds()) {
            isSaveRequire = true;
            menu.findItem(R.id.done).setVisible(true);
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu are not duplicated by the inflate.
        menu.clear();
        inflater.inflate(R.menu.note_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.done) {
            if (mode == NoteDetailMode.ADD) {
                note.setNote(viewModel.getNoteText());
                // The overload without a callback is used here; mode then becomes EDIT so the
                // refreshed menu judges the note as a saved one.
                presenter.createNote(note.getTeachingId(), viewModel.getNoteText(), note.getPlaybackSeconds());
            } else {
                note.setNote(viewModel.getNoteText());
                oldPlayBackSeconds = note.getPlaybackSeconds();
                presenter.editNote(note.getTeachingId(), note.getId(), viewModel.getNoteText(), note.getPlaybackSeconds());
            }
            mode = NoteDetailMode.EDIT;
            getBaseActivity().invalidateOptionsMenu();
            Util.hideInputMode(getBaseActivity());
        } else if (id == R.id.edit) {
            editNoteTimeDialog();
        } else if (id == R.id.delete) {
            deleteNoteDialog();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside it. DELETE
     * shows progress and asks the presenter to delete by id, and onDeleteSuccess later closes the
     * screen.
     */
    public void deleteNoteDialog() {
        Util.hideKeyboard(getLifecycleActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Delete Note");
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete this note? This action cannot be undone.");

        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = Util.showProgressDialog(getBaseActivity());
                presenter.deleteNote(note.getId());
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onSuccess(Boolean success) {
        // Only true closes the screen; false does nothing here.
        if (success) {
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public void onDeleteSuccess() {
        dismissProgress();
        // Cleared so the back press below leaves instead of trying to save.
        isSaveRequire = false;
        getBaseActivity().onBackPressed();
    }

    @Override
    public void onFail(Exception exception) {
        dismissProgress();
        showMessage(getString(R.string.something_went_wrong));

        // Restore the stored copy of the note, or fall back to adding it anew
        Note restoredNote;
        // Each getDefaultInstance must be matched by a close, which is done at the end of this
        // method.
        Realm defaultRealm = Realm.getDefaultInstance();
        Note note = defaultRealm.where(Note.class).equalTo("id", this.note.getId()).findFirst();
        // Fields are copied into a new Note so nothing here refers to the Realm-managed object
        // after the Realm is closed.
        restoredNote = new Note();
        if (note != null) {
            restoredNote.setId(note.getId());
            restoredNote.setNote(note.getNote());
            restoredNote.setPlaybackSeconds(note.getPlaybackSeconds());
            restoredNote.setTeachingId(note.getTeachingId());
            restoredNote.setCreated(note.getCreated());
            restoredNote.setUpdated(note.getUpdated());
            restoredNote.setUserId(note.getUserId());
            updateNote(restoredNote);
        } else {
            // No stored note has this id, so the next save is treated as a create, using a clone
            // of the current note.
            mode = NoteDetailMode.ADD;
            restoredNote = (Note) this.note.clone();
            updateNote(restoredNote);
        }
        defaultRealm.close();
    }

    @Override
    public void editNoteTimeDialog() {
        Util.hideKeyboard(getLifecycleActivity());
        // Elapsed time is formatted as "MM:SS" or "H:MM:SS"
        String time[] = DateUtils.formatElapsedTime(note.getPlaybackSeconds()).split(":");
        Calendar calendar = Calendar.getInstance();
        // The calendar starts from epoch zero and only carries the three fields to the picker's
        // initial time.
        calendar.setTimeInMillis(0);

        if (time.length > 2) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(time[2]));
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, Integer.parseInt(time[0]));
            calendar.set(Calendar.SECOND, Integer.parseInt(time[1]));
        }

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
            // Example: 1 h 2 min 5 s becomes 3600 + 120 + 5 = 3725 seconds; once this differs from
            // oldPlayBackSeconds, the menu treats the note as changed.
            note.setPlaybackSeconds((hourOfDay * 3600) + (minute * 60) + second);
            getBaseActivity().invalidateOptionsMenu();
            // Shows a copy carrying the typed text, so that text stays on screen and, unlike the
            // stored note's, still counts as unsaved.
            Note shown = (Note) note.clone();
            shown.setNote(viewModel.getNoteText());
            viewModel.setNote(shown);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true);
        timePickerDialog.enableSeconds(true);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        // duration is read as milliseconds and converted to hours, minutes and seconds for the
        // picker's upper limit.
        timePickerDialog.setMaxTime((int) TimeUnit.MILLISECONDS.toHours(duration), (int) TimeUnit.MILLISECONDS.toMinutes(duration),
                (int) TimeUnit.MILLISECONDS.toSeconds(duration));
        timePickerDialog.show(getLifecycleActivity().getFragmentManager(), "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the presenter together with the view; a later view on this fragment reuses the
        // same presenter object, since onCreate only makes one when none is set.
        presenter.dispose();
    }

    @Override
    public void showErrorMessage(Throwable e) {
        showMessage(e.getMessage());
    }

    @Override
    public void dismissProgress() {
        // progressDialog is null until a dialog is first shown, and the reference is kept after
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Note getNote() {
        return note;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setNoteDetailMode(NoteDetailMode mode) {
        this.mode = mode;
    }

    /**
     * ADD means the note has not been stored yet and a save creates it; EDIT means a save updates
     * it by id.
     */
    public enum NoteDetailMode {
        ADD,
        EDIT
    }
}
