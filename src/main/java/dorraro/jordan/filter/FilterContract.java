package dorraro.jordan.filter;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.util.PrefsDataStore;

/**
 * Contract between the library's filter and sort screen and its presenter.
 */
public interface FilterContract {

    interface Presenter extends BasePresenter {
        void setView(FilterView view);

        /**
         * Stores the choice, tells the library to reload from the database and closes the screen.
         */
        void apply(String sortBy, boolean ascending, boolean favorites, boolean availableOffline);
    }

    interface FilterView extends BaseView<Presenter> {
        PrefsDataStore getDataStore();

        BaseActivity getBaseActivity();

        /**
         * Leaves the screen as the back key would; called by the presenter after the choice is
         * stored.
         */
        void close();
    }
}
