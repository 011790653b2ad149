/*
 * Exercises keeping a teaching offline from its screen. Setup starts the server and music service,
 * signs in, opens the library, taps one teaching and fixes the file the download should write.
 * Tests drive the offline switch and wait through Host.waitFor. They then check the title text,
 * the file on disk, the downloader's status, the offline filter and offline playback. The last
 * test skips the screen and gives the downloader a file the server lacks.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dorraro.jordan.activity.FilterActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.downloader.DownloadManager;
import dorraro.jordan.downloader.DownloadRequest;
import dorraro.jordan.downloader.IDownloadStatusListener;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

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
public class DownloadTest {

    /**
     * Cast for directory() and getDownloader(), which the plain Application type does not have.
     */
    private final JordanApp app = (JordanApp) RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private MusicService musicService;
    private MainActivity main;
    private RecyclerView library;
    private TeachingFragment teaching;
    private File file;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        musicService = Host.musicService();
        Host.signIn("anna", "olive-tree");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        library = main.findViewById(R.id.recycler);
        teaching = Host.openTeaching(main, "The Open Door");
        file = new File(app.directory(), "The Open Door.mp3");
    }

    @After
    public void tearDown() {
        musicService.pausePlayer();
        server.stop();
    }

    private String offlineTitle() {
        return ((TextView) teaching.getView().findViewById(R.id.offline_title)).getText().toString();
    }

    private Switch offlineSwitch() {
        return teaching.getView().findViewById(R.id.offline_switch);
    }

    /**
     * Runs a whole download: one click, then waiting until the title reads available offline.
     */
    private void download() {
        offlineSwitch().performClick();
        Host.waitFor(() -> app.getString(R.string.available_offline).equals(offlineTitle()));
    }

    /**
     * Accepts whichever AlertDialog was shown last and waits for it to close, so the caller can
     * assert its effects.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSwitchDownloadsTheFileWithProgressAndTheFilterAndPlayerUseIt() {
        offlineSwitch().performClick();
        ProgressBar progress = teaching.getView().findViewById(R.id.download_progress);
        // Progress above zero shows that bytes arrived before the end; the title is then read
        // while the download is still running.
        Host.waitFor(() -> progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0);
        assertEquals(app.getString(R.string.downloading), offlineTitle());
        Host.waitFor(() -> app.getString(R.string.available_offline).equals(offlineTitle()));
        // 64 * 1024 = 65536 bytes, the size the finished file must have.
        assertEquals(64 * 1024, file.length());

        main.onBackPressed();
        shadowOf(main).clickMenuItem(R.id.filter);
        // The menu tap only records the intent. Host.started finds it among the started intents,
        // and the activity is built from it.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, Host.started(main, FilterActivity.class)).setup().get();
        filter.findViewById(R.id.offline_checkBox).performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        Host.waitFor(() -> Host.titles(library).equals(Collections.singletonList("The Open Door")));

        // The earlier fragment was left with back, so the teaching is opened again before playing.
        teaching = Host.openTeaching(main, "The Open Door");
        // Registers the downloaded file's path with the Robolectric media player at 1852000 ms,
        // about 30 minutes 52 seconds, so that it can prepare and play.
        Host.audio(file.getPath(), 1852000);
        teaching.getView().findViewById(R.id.fab).performClick();
        Host.waitFor(() -> musicService.isPlaying());
        assertTrue(musicService.isPlayingOffline());
    }

    @Test
    public void turningTheSwitchOffDuringTheDownloadOffersToStopIt() {
        offlineSwitch().performClick();
        // Waits for the downloading title so the second click lands mid-download, where stopping
        // is offered rather than deleting.
        Host.waitFor(() -> app.getString(R.string.downloading).equals(offlineTitle()));

        offlineSwitch().performClick();
        confirm();

        assertEquals(app.getString(R.string.download), offlineTitle());
        // Stopping must remove the request from the downloader, so a query under 105 finds
        // nothing.
        assertEquals(DownloadManager.STATUS_NOT_FOUND, app.getDownloader().query(105));
        // The partial file may go only after the dialog closes, so the test waits instead of
        // asserting at once.
        Host.waitFor(() -> !file.exists());
    }

    @Test
    public void turningTheSwitchOffAfterwardsOffersToDeleteTheFile() {
        download();

        offlineSwitch().performClick();
        confirm();

        // After a finished download, the file is gone as soon as confirm returns.
        assertFalse(file.exists());
        assertFalse(offlineSwitch().isChecked());
        assertEquals(app.getString(R.string.download), offlineTitle());
    }

    @Test
    public void aFailedDownloadIsReportedAndForgotten() {
        AtomicReference<String> failure = new AtomicReference<>();
        // The /api/ part of the server's base URL is replaced by /files/missing.mp3, a file the
        // server does not have.
        DownloadRequest request = new DownloadRequest(Uri.parse(server.baseUrl().replace("/api/", "/files/missing.mp3")));
        request.setDestinationURI(Uri.fromFile(new File(app.directory(), "missing.mp3")));
        // Either outcome writes to failure, so waitFor ends on whichever one comes; progress is
        // ignored.
        request.setStatusListener(new IDownloadStatusListener() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                failure.set("completed");
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                failure.set(errorCode + " " + errorMessage);
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
            }
        });

        app.getDownloader().add(request, 7);
        Host.waitFor(() -> failure.get() != null);

        assertEquals(DownloadManager.ERROR_HTTP + " HTTP 404", failure.get());
        assertEquals(DownloadManager.STATUS_NOT_FOUND, app.getDownloader().query(7));
        assertFalse(new File(app.directory(), "missing.mp3").exists());
    }
}
