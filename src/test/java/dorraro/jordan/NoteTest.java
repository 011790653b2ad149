/*
 * Tests the notes of teaching 105, "The Open Door", against a LibraryServer, with a signed-in
 * member and the MusicService from Host set up before each test. Notes are seeded either on the
 * server through NetworkManager or straight into Realm through RealmHelper. The teaching is then
 * opened in a new MainActivity, and the test checks its note rows, the NoteDetailsFragment that
 * ends the fragment list, the Realm copies and the requests the server counted. main is assigned
 * only in openTheOpenDoor, so openNote and noteScreen need that call first.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Note;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.notes.NoteDetailsFragment;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.util.PrefsDataStore;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private MusicService musicService;
    private User user;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        musicService = Host.musicService();
        user = Host.signIn("anna", "olive-tree");
    }

    @After
    public void tearDown() {
        // Pausing here stops any playback a test started before the server goes away.
        musicService.pausePlayer();
        server.stop();
    }

    private Note serverNote(int seconds, String text) {
        // Creates the note on the server for teaching 105 at the given second and blocks on the
        // first emission, so the note exists before any screen fetches it. The result is the
        // server's copy, including its id.
        return NetworkManager.getInstance().createNote(app, user, 105, seconds, text).blockingFirst().getNote();
    }

    private TeachingFragment openTheOpenDoor() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Host.openTeaching(main, "The Open Door");
    }

    private LinearLayout notes(TeachingFragment teaching) {
        return teaching.getView().findViewById(R.id.noteslLayout);
    }

    private List<String> noteTimes(TeachingFragment teaching) {
        List<String> times = new ArrayList<>();
        // Each pass looks the layout up again and reads the time label of every row, in the order
        // the rows are shown.
        for (int i = 0; i < notes(teaching).getChildCount(); i++) {
            times.add(((TextView) notes(teaching).getChildAt(i).findViewById(R.id.noteTime)).getText().toString());
        }
        return times;
    }

    private List<Note> storedNotes() {
        Realm realm = Realm.getDefaultInstance();
        // The results are copied into a plain list before the instance is closed, and each call
        // opens and closes its own Realm instance.
        List<Note> notes = new ArrayList<>(realm.where(Note.class).equalTo("teachingId", 105).findAll());
        realm.close();
        return notes;
    }

    private NoteDetailsFragment openNote(TeachingFragment teaching, int index) {
        // Waits until a row exists at this index before clicking it. For example, index 0 needs at
        // least one row.
        Host.waitFor(() -> notes(teaching).getChildCount() > index);
        notes(teaching).getChildAt(index).performClick();
        return noteScreen();
    }

    private NoteDetailsFragment noteScreen() {
        Host.waitFor(() -> {
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            // The detail screen counts as open only when it is the last fragment in the manager's
            // list.
            return fragments.get(fragments.size() - 1) instanceof NoteDetailsFragment;
        });
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return (NoteDetailsFragment) fragments.get(fragments.size() - 1);
    }

    private void menu(NoteDetailsFragment note, int item) {
        ((Toolbar) note.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void notesShowInTheStoredSortWhichTheSortDialogChanges() throws Exception {
        serverNote(300, "first");
        // Each sleep gives the next note a creation time more than a second after the one before,
        // so sorting by date has only one possible order.
        Thread.sleep(1100);
        serverNote(60, "second");
        Thread.sleep(1100);
        serverNote(120, "third");

        TeachingFragment teaching = openTheOpenDoor();
        // The stored sort orders notes by their time: 60, 120 and 300 seconds read as 01:00, 02:00
        // and 05:00.
        Host.waitFor(() -> noteTimes(teaching).equals(Arrays.asList("01:00", "02:00", "05:00")));

        teaching.getView().findViewById(R.id.sortNoteBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sortByDate).performClick();
        // It takes two clicks on the date option to reach newest first. That order is third
        // (02:00), second (01:00), first (05:00), as the wait below expects.
        dialog.findViewById(R.id.sortByDate).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> noteTimes(teaching).equals(Arrays.asList("02:00", "01:00", "05:00")));

        // The chosen sort is kept in PrefsDataStore, so it holds for the next screen that lists
        // notes.
        assertEquals(Note.SortType.BY_DATE_DESC, PrefsDataStore.getInstance(app).getNoteSortType());
    }

    @Test
    public void fetchedNotesReplaceTheStoredOnes() {
        // Note 999 exists only in Realm. Its companion below is a clone of a server note with
        // changed text.
        Note stale = new Note();
        stale.setId(999);
        stale.setTeachingId(105);
        stale.setNote("deleted elsewhere");
        stale.setUpdated(new Date());
        Note kept = serverNote(45, "kept");
        Note edited = (Note) kept.clone();
        edited.setNote("edited elsewhere");
        // Both notes are written to Realm straight away, before the screen opens and fetches.
        new RealmHelper().saveWithOutThread(Arrays.asList(stale, edited));

        TeachingFragment teaching = openTheOpenDoor();

        // After the fetch, Realm must hold only the server's copy: the note missing from the
        // server is removed and the edited text is overwritten.
        Host.waitFor(() -> storedNotes().equals(Collections.singletonList(kept)));
        Host.waitFor(() -> notes(teaching).getChildCount() == 1
                && "kept".equals(((TextView) notes(teaching).getChildAt(0).findViewById(R.id.noteText)).getText().toString()));
    }

    @Test
    public void tappingANotesTimePlaysTheTeachingFromThere() {
        serverNote(90, "here");
        // Gives Host the teaching's file URL, built by replacing the "/api/" part of the server's
        // base URL, and its duration in milliseconds.
        Host.audio(server.baseUrl().replace("/api/", "/files/teaching-105.mp3"), 1852000);
        TeachingFragment teaching = openTheOpenDoor();
        Host.waitFor(() -> notes(teaching).getChildCount() == 1);

        notes(teaching).getChildAt(0).findViewById(R.id.noteTime).performClick();

        Host.waitFor(() -> musicService.isPlaying());
        assertEquals(105, musicService.getAudio().getId());
        // The note is at 90 s, so the position must lie between 90000 and 95000 ms, which leaves 5
        // s for playback to move on before this check.
        assertTrue(musicService.getPosition() >= 90000 && musicService.getPosition() < 95000);
    }

    @Test
    public void aNoteIsAddedWithItsText() {
        TeachingFragment teaching = openTheOpenDoor();
        teaching.getView().findViewById(R.id.addNoteBtn).performClick();
        NoteDetailsFragment note = noteScreen();

        ((EditText) note.getView().findViewById(R.id.noteET)).setText("A new thought");
        menu(note, R.id.done);

        Host.waitFor(() -> storedNotes().size() == 1);
        assertEquals("A new thought", storedNotes().get(0).getNote());
        // The add must reach the server as exactly one POST.
        assertEquals(1, Host.requests(server, "POST /api/note"));
    }

    @Test
    public void aNoteCanBeAddedBeforeTheMusicServiceIsBound() {
        NetworkManager.getInstance().putPlayback(app, user, 105, 90).blockingFirst();
        // With MusicService declared unbindable, the fragment opened next never gets the service,
        // although the server holds a playback at 90 s.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        TeachingFragment teaching = openTheOpenDoor();
        assertNotNull(teaching.getAudio().getPlayback());

        teaching.getView().findViewById(R.id.addNoteBtn).performClick();

        // Without a bound service the new note starts at 0 seconds, not at the 90 seconds of the
        // stored playback.
        assertEquals(0, noteScreen().getNote().getPlaybackSeconds());
    }

    @Test
    public void leavingAfterEditingTextAndTimeSavesTheNote() {
        Note saved = serverNote(30, "before");
        NoteDetailsFragment note = openNote(openTheOpenDoor(), 0);

        ((EditText) note.getView().findViewById(R.id.noteET)).setText("after");
        menu(note, R.id.edit);
        // The time picker is found in the platform fragment manager under the empty tag.
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("") != null);
        TimePickerDialog picker = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("");
        // The arguments are 0 h, 0 min and 30 s, the time the note already has. After this the
        // done item must show and the typed text must be kept.
        picker.getOnTimeSetListener().onTimeSet(picker, 0, 0, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) note.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.done).isVisible());
        assertEquals("after", ((EditText) note.getView().findViewById(R.id.noteET)).getText().toString());
        // 0 h, 2 min and 5 s make the 125 seconds that the wait below expects.
        picker.getOnTimeSetListener().onTimeSet(picker, 0, 2, 5);
        // Leaving with back, without pressing done, must still save the text and the time through
        // one PUT.
        main.onBackPressed();

        Host.waitFor(() -> !storedNotes().isEmpty() && storedNotes().get(0).getPlaybackSeconds() == 125);
        assertEquals("after", storedNotes().get(0).getNote());
        assertEquals(1, Host.requests(server, "PUT /api/note/" + saved.getId()));
        // After the save, the teaching screen must be resumed again.
        Host.waitFor(() -> TeachingFragment.getInstance().isResumed());
    }

    @Test
    public void aNoteIsDeletedAfterTheConfirmation() {
        Note saved = serverNote(30, "to delete");
        NoteDetailsFragment note = openNote(openTheOpenDoor(), 0);

        menu(note, R.id.delete);
        // This confirmation is an androidx AlertDialog, unlike the sort dialog, which is a
        // platform one.
        androidx.appcompat.app.AlertDialog confirmation = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.waitFor(() -> storedNotes().isEmpty());
        assertEquals(1, Host.requests(server, "DELETE /api/note/" + saved.getId()));
        // Asking the server again shows that the note is gone there too, not just in Realm.
        assertTrue(NetworkManager.getInstance().getAllNotes(app, user, 105).blockingFirst().getNotes().isEmpty());
    }

    @Test
    public void aFailedSaveShowsTheErrorAndRestoresTheStoredNote() {
        serverNote(30, "stored text");
        NoteDetailsFragment note = openNote(openTheOpenDoor(), 0);
        Host.waitFor(() -> storedNotes().size() == 1);
        // The next save carries this token. The error message awaited below shows that the server
        // answers it with a failure.
        user.setToken("refused");
        PrefsDataStore.getInstance(app).putUser(user);

        EditText text = note.getView().findViewById(R.id.noteET);
        text.setText("unsaved");
        menu(note, R.id.done);

        Host.waitFor(() -> app.getString(R.string.something_went_wrong).equals(Host.message(main)));
        // After the failure the field shows the stored text again, not the unsaved edit.
        assertEquals("stored text", text.getText().toString());
    }
}
