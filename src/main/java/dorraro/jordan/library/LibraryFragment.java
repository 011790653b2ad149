/*
 * Shows the audio library as a searchable, filterable list with a continue-listening row, acting
 * as the view for a LibraryContract.Presenter. onCreate wires a presenter (a new LibraryPresenter
 * unless one was injected) and a LibraryViewModel, starts the first load and registers for
 * library-updated broadcasts, which reload from the database. The presenter calls back setAudios,
 * which applies the offline and favorites filters stored in PrefsDataStore, updates the filter
 * icon and builds the continue-listening list before handing both lists to the view model on the
 * UI thread. Clicking an audio replaces this fragment with a TeachingFragment on the back stack.
 */
package dorraro.jordan.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dorraro.jordan.R;
import dorraro.jordan.activity.AccountActivity;
import dorraro.jordan.activity.FilterActivity;
import dorraro.jordan.fragment.BasePlayerFragment;
import dorraro.jordan.model.Audio;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.teaching.TeachingPresenter;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LibraryFragment extends BasePlayerFragment implements LibraryContract.LibraryView {


    protected View mView;
    protected String searchText = null;

    /**
     * Set when opening the search hides the continue-listening row, so closing the search restores
     * it and setAudios skips rebuilding it meanwhile.
     */
    protected boolean isContinueListeningHiddenManually = false;
    protected SearchView searchView;
    private LibraryContract.Presenter presenter;

    private LibraryViewModel viewModel;


    @Override
    public void setPresenter(LibraryContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.setView(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_library;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // setPresenter also calls presenter.setView(this), which has to happen before the view
        // model is built and before loadAudiosForFirstTime, because the presenter reads its view
        // in every call.
        if (presenter == null) {
            setPresenter(new LibraryPresenter());
        }
        viewModel = new LibraryViewModel(this, presenter);
        viewModel.createAdapter(getBaseActivity());

        // Marks a first load as pending; setRefresh(false) clears the flag, and onViewCreated
        // checks it once the view exists.
        isPolling = true;
        presenter.loadAudiosForFirstTime(getContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.ACTION_LIBRARY_UPDATED);
        getBaseActivity().registerBroadCastReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewgroup, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, such as on return from the back
        // stack, so viewModel.init runs once per view; onDestroy clears it.
        if (mView == null) {
            mView = super.onCreateView(inflater, viewgroup, savedInstanceState);
            viewModel.init(mView);
        }

        return mView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();

        // show the refresh indicator again while polling is still pending
        if (isPolling) {
            isPolling = false;
            setRefresh(true);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.library);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_user_30dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed collapses an open search and returns true, so the account screen
                // opens only when the search is already collapsed.
                if (!onBackPressed()) {
                    Intent myIntent = new Intent(getBaseActivity(), AccountActivity.class);
                    startActivity(myIntent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();


        MusicService musicService = getBaseActivity().getMusicService();
        // Brings back the mini player when playback is running but the sliding player panel is
        // hidden.
        if (musicService != null && musicService.isPlaying()
                && getBaseActivity().getSlidingPlayer().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            getBaseActivity().showMiniPlayer();
        }
    }

    @Override
    public void setRefresh(final boolean isRefresh) {
        // A false value also ends the pending first load, so onViewCreated will not turn the
        // indicator back on.
        if (!isRefresh)
            isPolling = false;

        // Callbacks can arrive off the UI thread or after detach, so the view model is touched
        // only on the UI thread and only while an activity exists.
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewModel.setRefresh(isRefresh);
                }
            });
        }
    }


    @Override
    public void setAudios(List<Audio> audios) {
        L.d("items :%d", "" + audios.size());
        // Presenter callbacks can arrive after the fragment is detached; with no activity the
        // audios are dropped.
        if (getBaseActivity() == null) {
            return;
        }
        final List<Audio> filterAudios = new ArrayList<>();

        Boolean isFilterAvailableOffline = getDataStore().getFilterAvailableOffline();
        Boolean isFilterFavorites = getDataStore().getFilterFavorites();

        // With neither filter set the full list is shown and the plain filter icon is used;
        // otherwise the applied-filter icon is set.
        if (isFilterAvailableOffline == false && isFilterFavorites == false) {
            filterAudios.addAll(audios);
            if (getBaseActivity() != null) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MenuItem anchorItem = toolbar.getMenu().findItem(R.id.filter);
                        // The filter item exists only once the options menu is inflated; before
                        // that the icon and the filtered-out flag are left untouched, but the
                        // audios are still set.
                        if (anchorItem != null) {
                            anchorItem.setIcon(R.drawable.ic_filter_list_24dp);
                            viewModel.setAudioFilteredOut(false);
                        }
                        viewModel.setAudios(filterAudios);
                    }
                });
            }

        } else {
            for (Audio audio : audios) {
                // Both filters keep an audio only if it is offline and a favorite; one filter
                // alone keeps audios that match that one. For example, an offline non-favorite is
                // kept with only the offline filter and dropped with both.
                if (isFilterAvailableOffline && isFilterFavorites) {
                    if (getApp().isAudioExistsOffline(audio) && audio.isFavorite())
                        filterAudios.add(audio);
                } else if (isFilterAvailableOffline) {
                    if (getApp().isAudioExistsOffline(audio))
                        filterAudios.add(audio);
                } else if (audio.isFavorite()) {
                    filterAudios.add(audio);
                }
            }
            L.d("Filter audios :" + filterAudios.size());
            if (getBaseActivity() != null) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MenuItem anchorItem = toolbar.getMenu().findItem(R.id.filter);
                        if (anchorItem != null) {
                            anchorItem.setIcon(R.drawable.ic_filter_applied);
                            viewModel.setAudioFilteredOut(true);
                        }
                        viewModel.setAudios(filterAudios);
                    }
                });
            }


        }
        Set<String> playbackList = getDataStore().getPlaybackList();
        final List<Audio> playBackAudios = new ArrayList<>();

        // The continue-listening row is rebuilt only when a playback list is stored and the search
        // has not hidden the row.
        if ((playbackList != null) && (!isContinueListeningHiddenManually)) {
            for (Audio audio : audios) {
                if (playbackList.contains(String.valueOf(audio.getId()))) {
                    // Only audios whose id is in the stored playback list and whose playback was
                    // updated within 20 whole days are kept, and the kept set is written back to
                    // the data store.
                    if (audio.getPlayback() != null && audio.getPlayback().getUpdated() != null &&
                            (playBackLastUpdated(audio) <= 20)) {
                        playBackAudios.add(audio);
                    }
                }
            }
            PrefsDataStore.getInstance(getBaseActivity()).addAllPlayBackList(playBackAudios);
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewModel.setContinueListeningAudios(playBackAudios);
                }
            });
        }
    }

    /**
     * Returns whole days since the audio's playback was last updated, truncated toward zero: 20.9
     * days gives 20 and still counts as recent, while 21 days gives 21 and is dropped. Callers
     * have to check that the playback and its update date are not null.
     */
    public int playBackLastUpdated(Audio audio) {
        long diff = new Date().getTime() - audio.getPlayback().getUpdated().getTime();

        return (int) (diff / (1000f * 60 * 60 * 24));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.library_menu, menu);

        MenuItem searchMenu = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenu.getActionView();
        searchView.setIconifiedByDefault(true);

        // When the menu is rebuilt with a query still held, the search view is reopened with that
        // text and the continue-listening row is hidden again.
        if (searchText != null && !searchText.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchText, false);
            if (viewModel.getContinueListening() != null) {
                viewModel.getContinueListening().setVisibility(View.GONE);
            }

        }
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                // Each keystroke filters the adapter and is tracked; the text is also kept so it
                // survives a menu rebuild and can be reported when an audio is clicked.
                viewModel.getAdapter().filter(newText);
                Analytics.trackAudioSearch(getContext(), newText);
                return true;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the search view's default handling.
                return false;
            }

        };

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is hidden only if it was showing, and the flag records that the search
                // did it so the close listener knows whether to show it again.
                if (viewModel.getContinueListening().getVisibility()!= View.GONE) {
                    isContinueListeningHiddenManually = true;
                    viewModel.getContinueListening().setVisibility(View.GONE);
                }
                // The filter action is hidden while searching and shown again on close.
                menu.findItem(R.id.filter).setVisible(false);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (isContinueListeningHiddenManually) {
                    isContinueListeningHiddenManually = false;
                    viewModel.getContinueListening().setVisibility(View.VISIBLE);
                }
                menu.findItem(R.id.filter).setVisible(true);
                return false;
            }
        });

        searchView.setOnQueryTextListener(queryTextListener);
        MenuItem anchorItem = menu.findItem(R.id.filter);

        Boolean isFilterAvailableOffline = getDataStore().getFilterAvailableOffline();

        // Sets the filter icon from the stored filters so the menu reflects them as soon as it is
        // built, before any setAudios call.
        if (getDataStore().getFilterFavorites() || isFilterAvailableOffline) {
            anchorItem.setIcon(R.drawable.ic_filter_applied);


        } else {
            anchorItem.setIcon(R.drawable.ic_filter_list_24dp);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    @Override
    public void onAudioClick(Audio audio, View v) {
        L.d("");
        if (searchView != null
                && !searchView.isIconified()) {
            // A search is reported only when the search view is open with non-empty text.
            if (searchText != null && searchText.length() > 0) {
                Analytics.trackSearch(getBaseActivity(), searchText);
            }
        }

        Util.hideInputMode(getBaseActivity());

        TeachingFragment teachingFragment = TeachingFragment.getNewInstance(new TeachingPresenter(), audio);
        Transition changeBounds = TransitionInflater.from(getLifecycleActivity()).inflateTransition(R.transition.change_bounds);

        // The teaching screen slides in from the right and this one slides out to the left, both
        // over 200 ms, while the shared-element return uses the inflated change_bounds transition.
        Transition enterTransition = new Slide(Gravity.RIGHT).setDuration(200);
        Transition exitTransition = new Slide(Gravity.LEFT).setDuration(200);


        setSharedElementReturnTransition(changeBounds);
        setExitTransition(exitTransition);
        teachingFragment.setEnterTransition(enterTransition);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // The back-stack entry is named with the teaching fragment's unique id, so back returns to
        // this library fragment.
        fragmentTransaction.replace(R.id.fragment_container, teachingFragment).addToBackStack(teachingFragment.getUniqueId()).commit();
    }

    @Override
    public void resetFilter() {
        PrefsDataStore dataStore = getDataStore();
        dataStore.setFilterFavorites(false);
        dataStore.setFilterAvailableOffline(false);
        presenter.updateFromDb(false);
    }


    @Override
    public void onDestroy() {
        // Clearing the kept view makes the next onCreateView inflate and initialise a fresh one.
        mView = null;
        Util.unregisterSafe(getBaseActivity(), receiver);

        // Disposes the presenter's subscriptions so no callback reaches this fragment after it is
        // destroyed.
        presenter.dispose();
        super.onDestroy();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A library-updated broadcast reloads only the local database, with no network poll
            // and no refresh indicator.
            if (intent.getAction().equals(MusicService.ACTION_LIBRARY_UPDATED)) {
                presenter.updateFromDb(false);
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The filter item opens the filter screen; the choice is still passed to super.
        if (item.getItemId() == R.id.filter) {
            Intent myIntent = new Intent(getBaseActivity(), FilterActivity.class);
            Analytics.trackFilterView(getContext());
            startActivity(myIntent);
        }


        return super.onOptionsItemSelected(item);
    }

    public void pollAudios() {
        presenter.pollAudios();
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public String getSearchText() {
        return this.searchText;
    }

}
