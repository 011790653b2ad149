package dorraro.jordan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.Request;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.util.PrefsDataStore;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import libraryserver.LibraryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The parts Android and the member play for the app, which Robolectric leaves to its caller.
 */
public class Host {

    /**
     * Starts the stand-in API server on a free port and points the app's API setting at it. As
     * each test is a new process of the app, the local broadcasts and the message bars of earlier
     * tests are dropped too: Robolectric keeps the libraries' singletons between tests.
     */
    public static LibraryServer startServer() throws IOException {
        try {
            // Each pair is a class name and the private static field holding its instance; setting
            // that field to null drops what an earlier test left.
            for (String[] singleton : new String[][]{
                    {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                    {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"}}) {
                Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed class or field fails every test here instead of letting state leak between
            // tests.
            throw new AssertionError(e);
        }
        // With port 0 the system picks a free port, and baseUrl then carries the chosen one.
        LibraryServer server = new LibraryServer(0, new File("stubs/server/library.json"));
        // This must be stored before any request is made, since the app reads its API base URL
        // from these preferences.
        PrefsDataStore.getInstance(RuntimeEnvironment.getApplication()).putString(Request.PREF_API_BASE_URL, server.baseUrl());
        return server;
    }

    /**
     * Creates MusicService and hands its binder to whoever binds to it, as Android does.
     */
    public static MusicService musicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        // Robolectric answers the app's bindService for this component with this service's binder,
        // so the app talks to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /**
     * Tells Robolectric's media player how long the audio at this URL or path plays, as a real
     * player would find out.
     */
    public static void audio(String source, int durationMs) {
        // The 0 is the preparation delay, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Signs the member in through the app's own request and stores them, as a login does.
     */
    public static User signIn(String username, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // blockingFirst waits on this thread for the login response; a failed login throws here.
        User user = NetworkManager.getInstance().getUser(app, username, password).blockingFirst().getUser();
        PrefsDataStore.getInstance(app).putUser(user);
        return user;
    }

    /**
     * The teaching as the app has stored it.
     */
    public static Audio stored(int id) {
        Realm realm = Realm.getDefaultInstance();
        Audio audio = realm.where(Audio.class).equalTo("id", id).findFirst();
        realm.close();
        return audio;
    }

    /**
     * Runs the main thread's work, its clock going on as the real one does, until the condition
     * holds; the app's requests run meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the main looper's clock by 20 ms, then sleeps 20 ms of real time
            // so background requests and downloads progress. This gives at most about 500 rounds
            // in 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intent that started an activity of this class, or null; other started intents (the
     * permission requests) are passed over.
     */
    public static Intent started(Activity activity, Class<? extends Activity> started) {
        // Each getNextStartedActivity call consumes an intent, so intents skipped here are gone
        // for later callers.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * How many requests the server received that start with this text.
     */
    public static long requests(LibraryServer server, String start) {
        // Matches by prefix: "GET /api/audio" counts every audio poll, whatever its query string.
        return server.requests().stream().filter(request -> request.startsWith(start)).count();
    }

    /**
     * The titles a list of teachings shows, in its order.
     */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder is bound for each position, so rows off screen are read too; every
            // row is assumed to be view type 0.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Opens the library and taps the teaching with this title; returns its screen.
     */
    public static TeachingFragment openTeaching(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int position = titles(list).indexOf(title);
        // The row has to be laid out before it can be clicked, hence the scroll and the wait for
        // its holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click opens the fragment later. It is returned only once resumed, so its view is
        // already created.
        waitFor(() -> TeachingFragment.getInstance() != null && TeachingFragment.getInstance().isResumed());
        return TeachingFragment.getInstance();
    }

    /**
     * The text of the message bar the activity shows, or null.
     */
    public static String message(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Draws the activity's window into target/screens/name.png.
     */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out first; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
