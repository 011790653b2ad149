/*
 * Declares the presenter and view contract for the account screen. The view hands itself to the
 * presenter through setView, and it exposes progress and message display, its root view, the
 * preference store and the hosting activity.
 */
package dorraro.jordan.account;

import android.view.View;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.util.PrefsDataStore;

public interface AccountContract {
    interface Presenter extends BasePresenter {
        void setView(AccountView view);
    }

    interface AccountView extends BaseView<Presenter> {
        void showProgress(String message);

        void dismissProgress();

        void showMessage(String msg);

        View getView();

        PrefsDataStore getDataStore();

        BaseActivity getBaseActivity();
    }
}
