/*
 * Tests the player built around MusicService while teaching 105 plays from a file URL given to
 * Host. setUp signs in, opens "The Open Door" in a MainActivity kept through its
 * ActivityController, clicks the play button and waits until the service plays, so every test
 * starts during playback. Tests work the mini and full player views, the notification's pending
 * intents and the service itself. They then check the service's state and position, the requests
 * the server counted, the stored playback and the local broadcasts tallied by count.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.util.PrefsDataStore;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The length of the audio in milliseconds: 1852000 ms is 30 min 52 s.
     */
    private static final int DURATION = 1852000;

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private MusicService musicService;
    /**
     * The controller is kept so that a test can destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View continueListening;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        musicService = Host.musicService();
        Host.signIn("anna", "olive-tree");
        Host.audio(server.baseUrl().replace("/api/", "/files/teaching-105.mp3"), DURATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        continueListening = main.findViewById(R.id.contListeningLayout);
        TeachingFragment teaching = Host.openTeaching(main, "The Open Door");
        teaching.getView().findViewById(R.id.fab).performClick();
        Host.waitFor(() -> musicService.isPlaying());
    }

    @After
    public void tearDown() {
        musicService.pausePlayer();
        server.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Counts the local broadcasts of this action from now on.
     */
    private int[] count(String action) {
        // A one-element array lets the anonymous receiver raise a number the test reads. The
        // receiver is never unregistered, so it counts to the end of the test.
        int[] count = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    @Test
    public void thePlayerShowsTheTeachingAndItsControlsReachTheService() {
        // The panel slides as frames are drawn; Robolectric draws none, so the test draws them.
        Host.waitFor(() -> {
            // Each check moves the panel's settling one step before reading its state.
            main.getSlidingPlayer().computeScroll();
            return main.getSlidingPlayer().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        View miniPlayer = main.findViewById(R.id.mini_player);
        assertEquals("The Open Door", ((TextView) miniPlayer.findViewById(R.id.audio_title)).getText().toString());
        assertEquals(View.VISIBLE, miniPlayer.findViewById(R.id.buffer_progress).getVisibility());
        ProgressBar miniProgress = miniPlayer.findViewById(R.id.player_progress);
        // The bar's progress starts to move only once the service reports positions, and its
        // maximum is the whole duration.
        Host.waitFor(() -> miniProgress.getProgress() > 0);
        assertEquals(DURATION, miniProgress.getMax());

        miniPlayer.findViewById(R.id.play_circle).performClick();
        Host.waitFor(() -> !musicService.isPlaying());
        // Once paused, the buffering indicator is hidden.
        assertEquals(View.GONE, miniPlayer.findViewById(R.id.buffer_progress).getVisibility());
        View fullPlayer = main.findViewById(R.id.player_details);
        fullPlayer.findViewById(R.id.play).performClick();
        Host.waitFor(() -> musicService.isPlaying());

        int position = musicService.getPosition();
        fullPlayer.findViewById(R.id.forward).performClick();
        // Forward must move the position at least 30000 ms past where it was, and rewind must
        // bring it back below that mark.
        Host.waitFor(() -> musicService.getPosition() >= position + 30000);
        fullPlayer.findViewById(R.id.rewind).performClick();
        Host.waitFor(() -> musicService.getPosition() < position + 30000);

        SeekBar seekBar = fullPlayer.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(600000);
        listener.onProgressChanged(seekBar, 600000, true);
        // The listener gets the calls in the order a drag makes them: start tracking, move to
        // 600000 ms, stop tracking.
        listener.onStopTrackingTouch(seekBar);
        // The seek is logged under the analytics tag with a message that begins "audio_seek ".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("audio_seek ")));
        Host.waitFor(() -> musicService.getPosition() >= 600000);
        // 600000 ms reads as 10:00, so the label begins with "10:0" while less than 10 s has
        // played since the seek.
        Host.waitFor(() -> ((TextView) fullPlayer.findViewById(R.id.position)).getText().toString().startsWith("10:0"));
    }

    @Test
    public void thePositionIsSentAndStoredAndDeletedAtTheEnd() {
        Host.waitFor(() -> Host.requests(server, "PUT /api/playback/105") > 0 && Host.stored(105).getPlayback() != null);
        // The playback list holds the id as the string "105".
        assertTrue(PrefsDataStore.getInstance(app).getPlaybackList().contains("105"));
        Host.waitFor(() -> continueListening.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("The Open Door"), Host.titles(continueListening.findViewById(R.id.playback_recycler)));

        // A seek sends the position at once; the end comes after its answer is stored.
        int[] saved = count(MusicService.ACTION_LIBRARY_UPDATED);
        long sent = Host.requests(server, "PUT /api/playback/105");
        // Seeks to 5000 ms before the end, which is 1847000 ms.
        musicService.seek(DURATION - 5000);
        Host.waitFor(() -> Host.requests(server, "PUT /api/playback/105") > sent && saved[0] > 0);
        // Moves the main looper's clock 6 s ahead, more than the 5 s that are left, so the end of
        // the track is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Reaching the end deletes the position on the server exactly once and clears the stored
        // copy.
        Host.waitFor(() -> Host.requests(server, "DELETE /api/playback/105") == 1 && Host.stored(105).getPlayback() == null);
    }

    @Test
    public void aStreamErrorStopsPlaybackAndKeepsTheSavedPosition() throws Exception {
        Host.waitFor(() -> Host.requests(server, "PUT /api/playback/105") > 0 && Host.stored(105).getPlayback() != null);
        // Reads the service's private "player" field so that its shadow can report an error.
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);

        // The player reports the stream's failure, as when the network drops.
        shadowOf((MediaPlayer) player.get(musicService)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Thread.sleep(1000);
        // The sleep gives any background work real time, and idle then runs whatever it posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(musicService.isPlaying());
        // A stream error must not delete the position on the server.
        assertEquals(0, Host.requests(server, "DELETE /api/playback/105"));
        assertNotNull(Host.stored(105).getPlayback());
    }

    @Test
    public void playbackGoesOnWithoutTheScreenAndStopsWithTheService() throws Exception {
        controller.destroy();
        // Destroying the activity must leave no service connection bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Android tells the service that its last client has gone.
        musicService.onUnbind(null);
        Thread.sleep(1500);
        // Playback must still be running 1.5 s after the last client has gone.
        assertTrue(musicService.isPlaying());

        int[] progress = count(MusicService.ACTION_PLAYER_PROGRESS);
        musicService.onDestroy();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // After onDestroy, no progress broadcast may arrive in 2.5 s plus an idle main looper.
        assertEquals(0, progress[0]);
    }

    @Test
    public void theNotificationsActionsReachTheServiceAndItsTapOpensTheLibrary() throws Exception {
        Notification notification = shadowOf(musicService).getLastForegroundNotification();
        int position = musicService.getPosition();

        // The assertions show that the actions at indexes 2, 0 and 1 move forward, rewind and
        // pause.
        notification.actions[2].actionIntent.send();
        Host.waitFor(() -> musicService.getPosition() >= position + 30000);
        notification.actions[0].actionIntent.send();
        Host.waitFor(() -> musicService.getPosition() < position + 30000);
        notification.actions[1].actionIntent.send();
        Host.waitFor(() -> !musicService.isPlaying());

        // The notification's tap intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
