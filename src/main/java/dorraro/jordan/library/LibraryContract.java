/*
 * Declares the two sides of the library screen: a view that shows audios, refresh state, messages
 * and search text and exposes its activity and preference store, and a presenter that fills that
 * view from the local database and the network.
 */
package dorraro.jordan.library;

import android.content.Context;
import android.view.View;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.model.Audio;
import dorraro.jordan.util.PrefsDataStore;

import java.util.List;

public interface LibraryContract {

    interface LibraryView extends BaseView<Presenter> {
        void setRefresh(boolean refresh);

        void showProgress(String message);

        void dismissProgress();

        void showMessage(String message);

        void resetFilter();

        void setAudios(List<Audio> audios);

        View getView();

        BaseActivity getBaseActivity();

        void onAudioClick(Audio audio,View sharedElement);

        String getSearchText();

        PrefsDataStore getDataStore();
    }

    interface Presenter extends BasePresenter {
        /**
         * withRefresh chooses whether the refresh indicator is turned on while the local reload
         * runs.
         */
        void updateFromDb(boolean withRefresh);
        void pollAudios();

        void setView(LibraryView view);

        void loadAudiosForFirstTime(Context ctx);
    }


}
