/*
 * Pairs a login presenter with the view it drives: the view hands over the entered credentials and
 * shows progress and messages, while the presenter runs the login and receives its view through
 * setView.
 */
package dorraro.jordan.login;

import android.content.Context;
import android.view.View;

import dorraro.jordan.BasePresenter;
import dorraro.jordan.BaseView;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.util.PrefsDataStore;

public interface LoginContract {

    interface Presenter extends BasePresenter {

        void logIn(Context context);

        void setView(LoginView view);
    }


    public interface LoginView extends BaseView<Presenter> {

        String getUsername();

        String getPassword();

        PrefsDataStore getDataStore();

        void loginClicked();

        BaseActivity getBaseActivity();

        void showProgress(String message);

        void dismissProgress();

        View getView();

        void showMessage(String message);
    }
}
