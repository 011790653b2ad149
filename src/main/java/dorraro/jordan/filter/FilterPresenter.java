/*
 * Saves the filter screen's choices to PrefsDataStore, records them with Analytics, broadcasts
 * ACTION_LIBRARY_UPDATED and closes the view; start and dispose do nothing.
 */
package dorraro.jordan.filter;

import android.content.Intent;

import dorraro.jordan.service.MusicService;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.PrefsDataStore;

public class FilterPresenter implements FilterContract.Presenter {

    private FilterContract.FilterView view;

    @Override
    public void start() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void setView(FilterContract.FilterView view) {
        this.view = view;
    }

    @Override
    public void apply(String sortBy, boolean ascending, boolean favorites, boolean availableOffline) {
        // setView must have run first, or view is null here.
        PrefsDataStore dataStore = view.getDataStore();
        dataStore.setSortByString(sortBy);
        dataStore.setSortType(ascending);
        dataStore.setFilterFavorites(favorites);
        dataStore.setFilterAvailableOffline(availableOffline);
        Analytics.trackSortList(view.getBaseActivity(), sortBy, ascending);
        Analytics.trackFilterList(view.getBaseActivity(), favorites, availableOffline);
        // Sent after the settings are written, so a receiver reading PrefsDataStore sees the new
        // values; it goes through the activity's sendBroadcast, not Util.sendBroadcast.
        view.getBaseActivity().sendBroadcast(new Intent(MusicService.ACTION_LIBRARY_UPDATED));
        view.close();
    }
}
