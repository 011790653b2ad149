/*
 * Shows the library's sort and filter choices, filled from PrefsDataStore when the view is
 * created, and hands them to the presenter when Apply is pressed. The sort boxes and sortFields
 * are parallel arrays: index 0 is title, 1 location, 2 recorded date. A click activates one sort
 * box alone, while the CheckBox's own toggle sets its direction. The presenter saves the choices
 * and calls close to leave the screen.
 */
package dorraro.jordan.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.util.PrefsDataStore;

/**
 * The library's filter and sort screen. Of the three sort boxes the activated one is the sort
 * field and its check mark the direction (checked is ascending), as in the note sort dialog.
 */
public class FilterFragment extends BaseFragment implements FilterContract.FilterView {

    private FilterContract.Presenter presenter;
    private CheckBox[] sortBoxes;
    /**
     * Must stay in the same order as the boxes built in onViewCreated; field i belongs to box i.
     */
    private final String[] sortFields = {PrefsDataStore.SORT_BY_TITLE, PrefsDataStore.SORT_BY_LOCATION, PrefsDataStore.SORT_BY_DATE};
    private CheckBox favoriteCB;
    private CheckBox offlineCB;

    /**
     * Also makes this fragment the presenter's view, which apply needs for the data store and
     * close.
     */
    @Override
    public void setPresenter(FilterContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.setView(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_filter;
    }

    @Override
    public String getTitle() {
        return getString(R.string.filter_title);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PrefsDataStore dataStore = getDataStore();
        sortBoxes = new CheckBox[]{view.findViewById(R.id.titleCB), view.findViewById(R.id.locationCB), view.findViewById(R.id.recordedCB)};
        for (int i = 0; i < sortBoxes.length; i++) {
            CheckBox box = sortBoxes[i];
            // A stored field matching none of the three leaves every box inactive and unchecked.
            boolean active = sortFields[i].equals(dataStore.getSortByString());
            box.setActivated(active);
            // Only the active box shows a direction; stored date, descending activates the date
            // box with no check.
            box.setChecked(active && dataStore.getSortType());
            // The CheckBox toggles its check before this listener runs, so clicking the active box
            // flips the direction and clicking another makes it the field with whatever check it
            // had.
            box.setOnClickListener(v -> {
                for (CheckBox other : sortBoxes) {
                    other.setActivated(other == v);
                }
            });
        }
        favoriteCB = view.findViewById(R.id.favorite_checkBox);
        offlineCB = view.findViewById(R.id.offline_checkBox);
        favoriteCB.setChecked(dataStore.getFilterFavorites());
        offlineCB.setChecked(dataStore.getFilterAvailableOffline());

        // Clears only the two filters; the sort stays, and nothing is saved until Apply.
        view.findViewById(R.id.reset_filter).setOnClickListener(v -> {
            favoriteCB.setChecked(false);
            offlineCB.setChecked(false);
        });
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> {
            for (int i = 0; i < sortBoxes.length; i++) {
                // With no box activated, apply is never called and the screen stays open.
                if (sortBoxes[i].isActivated()) {
                    presenter.apply(sortFields[i], sortBoxes[i].isChecked(), favoriteCB.isChecked(), offlineCB.isChecked());
                }
            }
        });
    }

    @Override
    public void close() {
        // Leaves through the activity's back handling.
        getBaseActivity().onBackPressed();
    }
}
