/*
 * Robolectric tests of the teaching detail screen run against a LibraryServer started fresh for
 * each test: setUp starts it, starts the music service and signs a user in, and tearDown stops it.
 * Each test builds MainActivity, opens a teaching by its title through Host, then reads the
 * screen's views and the toolbar menu. The tests cover the shown details and saved playback
 * position, a favourite tap that updates the heart, the local store, the server and the
 * favourites-filtered library, and a refused favourite request that is rolled back. Effects that
 * arrive later are polled for with Host.waitFor instead of being asserted straight away.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.util.PrefsDataStore;

import java.util.Collections;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private User user;
    private MainActivity main;
    private RecyclerView library;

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

    private TeachingFragment openTheOpenDoor() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept in a field so the favourite tests can check which titles the library list shows
        // after each tap.
        library = main.findViewById(R.id.recycler);
        return Host.openTeaching(main, "The Open Door");
    }

    private String text(TeachingFragment teaching, int id) {
        return ((TextView) teaching.getView().findViewById(id)).getText().toString();
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * The resource id the favourite menu icon was created from, which tells the filled heart from
     * the border one.
     */
    private int heart() {
        return shadowOf(menu().findItem(R.id.ic_favourite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void aTeachingShowsItsDetailsArtworkAndSavedProgress() {
        // Stores a playback position of 600 for teaching 105, The Open Door, and blockingFirst
        // waits for it before the screen opens. The bar below shows it in milliseconds, 600 × 1000
        // = 600000, out of the duration 30m 52s = 30 × 60 + 52 = 1852 s = 1852000.
        NetworkManager.getInstance().putPlayback(app, user, 105, 600).blockingFirst();

        TeachingFragment teaching = openTheOpenDoor();

        assertEquals("The Open Door", text(teaching, R.id.title));
        assertEquals("30m 52s ", text(teaching, R.id.duration_value));
        assertEquals("02 May 2016", text(teaching, R.id.recorded_value));
        assertEquals("Ruth Alder", text(teaching, R.id.speaker_value));
        assertEquals("Jerusalem", text(teaching, R.id.location_value));
        ProgressBar progress = teaching.getView().findViewById(R.id.progress);
        assertEquals(600000, progress.getProgress());
        assertEquals(1852000, progress.getMax());
        assertEquals(View.VISIBLE, teaching.getView().findViewById(R.id.fab).getVisibility());
        assertEquals(R.drawable.ic_play_small, shadowOf(menu().findItem(R.id.play_pause).getIcon()).getCreatedFromResId());
        ImageView artwork = teaching.getView().findViewById(R.id.thumbnail);
        // The artwork arrives asynchronously, so the test waits for the image instead of asserting
        // it at once.
        Host.waitFor(() -> artwork.getDrawable() != null);

        ((AppBarLayout) teaching.getView().findViewById(R.id.appbar)).setExpanded(false, false);
        // Once the app bar is collapsed without animation, the toolbar's play/pause item is
        // expected to become visible, which happens after a delay, hence the wait.
        Host.waitFor(() -> menu().findItem(R.id.play_pause).isVisible());
    }

    @Test
    public void aFavouriteIsShownSavedAndSentAtOnceAndTheLibraryFilterFollows() {
        openTheOpenDoor();
        // With the favourites filter on, the library list should hold only favourited teachings,
        // so it follows each tap below.
        PrefsDataStore.getInstance(app).setFilterFavorites(true);

        menu().performIdentifierAction(R.id.ic_favourite, 0);

        // The heart changes as soon as the tap is made, while the server request, the filtered
        // list and the stored flag are waited for after it.
        assertEquals(R.drawable.ic_fav_filled_24dp, heart());
        Host.waitFor(() -> server.requests().stream().anyMatch(request -> request.startsWith("PUT /api/favorite/105")));
        Host.waitFor(() -> Host.titles(library).equals(Collections.singletonList("The Open Door")));
        assertTrue(Host.stored(105).isFavorite());

        menu().performIdentifierAction(R.id.ic_favourite, 0);
        Host.waitFor(() -> !Host.stored(105).isFavorite() && Host.titles(library).isEmpty());
        assertTrue(server.requests().stream().anyMatch(request -> request.startsWith("DELETE /api/favorite/105")));
    }

    @Test
    public void aFavouriteTheServerRefusesIsRolledBackAndTheNextTapFollowsTheHeart() {
        // Teaching 109, Harvest Evening, starts as a favourite on the server, so the loop tries
        // both directions: a PUT for 105 and a DELETE for 109.
        NetworkManager.getInstance().setFavorite(app, user, 109).blockingFirst();
        String token = user.getToken();
        for (int id : new int[]{105, 109}) {
            boolean favourite = id == 109;
            // Each round first restores the working token so the activity can load the teaching,
            // then saves the token "refused" so that the favourite requests fail.
            user.setToken(token);
            PrefsDataStore.getInstance(app).putUser(user);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.openTeaching(main, favourite ? "Harvest Evening" : "The Open Door");
            user.setToken("refused");
            PrefsDataStore.getInstance(app).putUser(user);
            String request = (favourite ? "DELETE" : "PUT") + " /api/favorite/" + id;
            int heart = favourite ? R.drawable.ic_fav_filled_24dp : R.drawable.ic_fav_border_24dp;

            for (int tap = 1; tap <= 2; tap++) {
                menu().performIdentifierAction(R.id.ic_favourite, 0);
                // Copied into an effectively final local for the lambda. For 105, tap 1 sends a
                // PUT and the heart rolls back to the border. Tap 2 then sends a PUT again, making
                // the count 2, because the next tap follows the rolled-back heart.
                int sent = tap;
                Host.waitFor(() -> Host.requests(server, request) == sent && heart() == heart && Host.stored(id).isFavorite() == favourite);
            }
        }
    }
}
