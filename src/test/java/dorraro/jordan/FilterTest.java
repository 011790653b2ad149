/*
 * Tests the sort and filter screen against a library of twelve teachings, two of which setup marks
 * as favourites on the server before MainActivity loads. Filter choices are made in
 * FilterActivity, built from the intent the menu tap recorded. Their effect is read back from the
 * main list, its empty view and the toolbar icon. The location sort is checked straight from
 * RealmHelper, with the preferences set by hand.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import dorraro.jordan.activity.FilterActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.IBaseModel;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.util.PrefsDataStore;

import java.util.ArrayList;
import java.util.Arrays;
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
public class FilterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryServer server;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.musicService();
        User user = Host.signIn("anna", "olive-tree");
        // blockingFirst waits for each favourite to reach the server before the library's first
        // fetch.
        NetworkManager.getInstance().setFavorite(app, user, 105).blockingFirst();
        NetworkManager.getInstance().setFavorite(app, user, 109).blockingFirst();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler);
        // All twelve teachings must be loaded before any filter runs.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FilterActivity openFilter() {
        shadowOf(main).clickMenuItem(R.id.filter);
        return Robolectric.buildActivity(FilterActivity.class, Host.started(main, FilterActivity.class)).setup().get();
    }

    /**
     * Compares icons by the drawable resource they were created from, as Robolectric records it.
     */
    private int filterIcon() {
        MenuItem filter = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter);
        return shadowOf(filter.getIcon()).getCreatedFromResId();
    }

    @Test
    public void theChosenSortAndFilterChangeWhatTheLibraryShows() {
        FilterActivity filter = openFilter();
        CheckBox title = filter.findViewById(R.id.titleCB);
        assertTrue(title.isActivated() && title.isChecked());

        CheckBox recorded = filter.findViewById(R.id.recordedCB);
        // Two taps on the recorded sort must leave it as it was, since the result below is
        // expected in title order.
        recorded.performClick();
        recorded.performClick();
        // Only the favourite filter is added, so the two teachings marked in setup should remain.
        filter.findViewById(R.id.favorite_checkBox).performClick();
        filter.findViewById(R.id.btn_apply).performClick();

        assertTrue(filter.isFinishing());
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Harvest Evening", "The Open Door"), Host.titles(list));
        assertEquals(R.drawable.ic_filter_applied, filterIcon());
    }

    @Test
    public void whenNothingPassesTheFilterResetClearsIt() {
        FilterActivity filter = openFilter();
        // Nothing has been downloaded in this test, so the offline filter leaves no teachings.
        filter.findViewById(R.id.offline_checkBox).performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_filter_view).getVisibility());
        // A search then finds nothing either, rather than the teachings shown before the filter.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        search.setQuery("the", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing and closing the search before the reset keeps the next count from depending on
        // the query.
        search.setQuery("", false);
        search.setIconified(true);

        main.findViewById(R.id.reset_filter_btn).performClick();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);

        assertEquals(View.GONE, main.findViewById(R.id.empty_filter_view).getVisibility());
        // Reset must also clear the stored offline flag, not only the list.
        assertFalse(PrefsDataStore.getInstance(app).getFilterAvailableOffline());
        assertEquals(R.drawable.ic_filter_list_24dp, filterIcon());
    }

    @Test
    public void theLocationSortIsByTheLocationsNameEitherWay() {
        PrefsDataStore dataStore = PrefsDataStore.getInstance(app);
        // Preferences are set directly, and getAllAudios is expected to sort by them.
        dataStore.setSortByString(PrefsDataStore.SORT_BY_LOCATION);
        for (boolean ascending : new boolean[]{true, false}) {
            dataStore.setSortType(ascending);
            List<String> locations = new ArrayList<>();
            for (IBaseModel audio : new RealmHelper().getAllAudios(app).blockingFirst()) {
                locations.add(((Audio) audio).getLocation().getName());
            }
            List<String> expected = new ArrayList<>(locations);
            // The order returned must equal the same names sorted case-insensitively, reversed for
            // descending: names b, A, c must come back as A, b, c, then as c, b, A. Teachings that
            // share a location may come in any order among themselves.
            expected.sort(ascending ? String.CASE_INSENSITIVE_ORDER : String.CASE_INSENSITIVE_ORDER.reversed());
            // The count guards against an empty result matching an empty expectation.
            assertEquals(12, locations.size());
            assertEquals(expected, locations);
        }
    }
}
