/*
 * Login screen fragment that acts as the view: it builds a LoginViewModel for the widgets,
 * forwards login clicks and field values to the presenter, and starts and disposes the presenter
 * along with its own lifecycle.
 */
package dorraro.jordan.login;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.util.Analytics;

public class LoginFragment extends BaseFragment implements LoginContract.LoginView {

    private LoginContract.Presenter presenter;

    private LoginViewModel viewModel;

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
        // Gives the presenter this view to call back; setPresenter must run before onResume, which
        // calls presenter.start().
        this.presenter.setView(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActiveToolbar(false);
        // Created here but bound only in onViewCreated, since its widget lookups need the inflated
        // layout.
        viewModel = new LoginViewModel(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.init();

        //analytics
        Analytics.signInView(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any login request still running, so its callbacks no longer reach this view.
        presenter.dispose();
    }

    @Override
    public String getUsername() {
        return viewModel.getUserName();
    }

    @Override
    public String getPassword() {
        return viewModel.getPassword();
    }

    @Override
    public void loginClicked() {
        presenter.logIn(getContext());
    }

    @Override
    public boolean isHome() {
        return true;
    }
}
