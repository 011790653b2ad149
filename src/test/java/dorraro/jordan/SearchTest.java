/*
 * Tests the library search in MainActivity against a server whose library lists 12 teachings. Once
 * all 12 show, the test makes the continue-listening row visible: it stores a playback for
 * teaching 103 on the server, adds 103 to the local playback list and refreshes. Opening the
 * search view must hide that row. Each query must narrow the list to the expected titles, whatever
 * the case of its letters, as "HAIFA" shows. Clearing the query and closing the view must bring
 * back all 12 titles and the row.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.util.PrefsDataStore;

import java.util.Arrays;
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
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.musicService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theListNarrowsAsTheQueryIsTypedAndClosingRestoresIt() {
        User user = Host.signIn("anna", "olive-tree");
        // The playback must exist on the server before the activity loads.
        NetworkManager.getInstance().putPlayback(app, user, 103, 120).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler);
        View continueListening = main.findViewById(R.id.contListeningLayout);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // The id is added once the list has loaded, and the refresh below lets the
        // continue-listening row pick it up.
        PrefsDataStore.getInstance(app).addIdToPlayBackList(103);
        main.findViewById(R.id.refresh_button).performClick();
        Host.waitFor(() -> continueListening.getVisibility() == View.VISIBLE);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();

        search.setIconified(false);
        assertEquals(View.GONE, continueListening.getVisibility());
        // With submit false, the query filters the list as if it were being typed.
        search.setQuery("road", false);
        assertEquals(Collections.singletonList("The Long Road"), Host.titles(list));
        search.setQuery("HAIFA", false);
        assertEquals(Arrays.asList("A Quiet Morning", "Rivers of the North", "The Still Voice"), Host.titles(list));
        search.setQuery("january 2024", false);
        assertEquals(Arrays.asList("A Quiet Morning", "Beginnings"), Host.titles(list));

        // The query is cleared before the view is closed, so the full list can come back.
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(12, Host.titles(list).size());
        assertEquals(View.VISIBLE, continueListening.getVisibility());
    }
}
