/*
 * Tests how the library is fetched, stored and shown. Setup starts the server and music service
 * and signs in, and openLibrary builds MainActivity and waits for the twelve teachings. Tests read
 * the server's request log to see which since_updated_at value each audio fetch sent. They change
 * data on the server through the app's own requests, then check what the lists and the empty view
 * show.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.util.PrefsDataStore;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private User user;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.musicService();
        user = Host.signIn("anna", "olive-tree");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the titles as the list shows them, once all twelve have arrived.
     */
    private List<String> openLibrary() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        return Host.titles(list);
    }

    /**
     * Keeps only audio fetches and returns the newest; with none, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String lastAudioRequest() {
        List<String> requests = server.requests();
        requests.removeIf(request -> !request.startsWith("GET /api/audio"));
        return requests.get(requests.size() - 1);
    }

    @Test
    public void theLibraryIsPolledSavedAndShownByTitleThenPolledFromTheCursor() throws Exception {
        List<String> titles = openLibrary();

        List<String> sorted = new ArrayList<>(titles);
        Collections.sort(sorted);
        assertEquals(12, titles.size());
        assertEquals(sorted, titles);
        // The first fetch sends 0, asking from the start.
        assertTrue(lastAudioRequest().endsWith("since_updated_at=0"));
        String cursor = PrefsDataStore.getInstance(app).getString(RequestAudio.PREF_SINCE_UPDATE_KEY, "0");
        // After the fetch, the stored cursor must have moved off its default of 0.
        assertNotEquals("0", cursor);

        NetworkManager.getInstance().setFavorite(app, user, 105).blockingFirst();
        main.findViewById(R.id.refresh_button).performClick();
        // The favourite set on the server after the first fetch must arrive through the refresh
        // and reach Realm.
        Host.waitFor(() -> Host.stored(105).isFavorite());

        // Decoded because the cursor may hold characters the query string encodes; the refresh
        // must send the saved cursor.
        assertTrue(URLDecoder.decode(lastAudioRequest(), "UTF-8").endsWith("since_updated_at=" + cursor));
    }

    @Test
    public void pullToRefreshFetchesEverythingAgain() throws Exception {
        openLibrary();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        // The listener is read by reflection and called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Two audio requests: the first load plus the refresh.
        Host.waitFor(() -> Host.requests(server, "GET /api/audio") == 2);

        // Unlike the refresh button, pulling asks from 0 again.
        assertTrue(lastAudioRequest().endsWith("since_updated_at=0"));
    }

    @Test
    public void withoutNetworkTheEmptyLibrarySaysSo() {
        // A null active network is how the app should see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> Host.message(main) != null);

        assertEquals(app.getString(R.string.no_network), Host.message(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        // No audio request may be sent without a network.
        assertEquals(0, Host.requests(server, "GET /api/audio"));
    }

    @Test
    public void continueListeningShowsWhatWasPlayedNewestFirst() throws Exception {
        NetworkManager.getInstance().putPlayback(app, user, 103, 120).blockingFirst();
        // More than a second between the two playbacks keeps their times distinct, so newest-first
        // has a single answer.
        Thread.sleep(1100);
        NetworkManager.getInstance().putPlayback(app, user, 107, 60).blockingFirst();
        openLibrary();
        // The ids also go into the local playback list, which the continue-listening row is
        // expected to draw from.
        PrefsDataStore.getInstance(app).addIdToPlayBackList(103);
        PrefsDataStore.getInstance(app).addIdToPlayBackList(107);

        main.findViewById(R.id.refresh_button).performClick();
        Host.waitFor(() -> main.findViewById(R.id.contListeningLayout).getVisibility() == View.VISIBLE);

        RecyclerView cards = main.findViewById(R.id.playback_recycler);
        assertEquals(Arrays.asList("Bread and Salt", "Light in the Desert"), Host.titles(cards));
        // The divider's gap follows the first card too, not only the last.
        Host.waitFor(() -> cards.getChildCount() == 2);
        assertTrue(cards.getLayoutManager().getRightDecorationWidth(cards.getChildAt(0)) > 0);
    }

    @Test
    public void aTeachingWithoutDateOrTimeIsStoredAndShownAsUnknown() throws Exception {
        openLibrary();
        // A teaching with only id 900 and a name is stored straight into Realm; true means the
        // save succeeded.
        assertTrue(new RealmHelper().saveWithOutThread(Collections.singletonList(Audio.fromJson("{\"id\":900,\"name\":\"Undated\"}"))));

        main.findViewById(R.id.refresh_button).performClick();
        RecyclerView list = main.findViewById(R.id.recycler);
        // 13 = the 12 from the server plus the one stored above.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 13);

        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, Host.titles(list).indexOf("Undated"));
        // A missing date and time must show as the unknown string rather than fail.
        assertEquals(app.getString(R.string.unknown), ((TextView) holder.itemView.findViewById(R.id.date)).getText().toString());
    }
}

