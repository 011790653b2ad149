/*
 * Account screen fragment. It creates its view model in onCreate and binds it once the layout
 * exists, keeps the soft keyboard hidden on entry and on resume, shows a back arrow in place of
 * the home icon, and clears any menu items. The presenter it receives is linked back to it at
 * once, so the hosting activity calls setPresenter before adding the fragment.
 */
package dorraro.jordan.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.util.Analytics;

public class AccountFragment extends BaseFragment implements AccountContract.AccountView {
    private AccountViewModel viewModel;
    private AccountContract.Presenter presenter;

    public AccountFragment() {
    }

    @Override
    public void setPresenter(AccountContract.Presenter presenter) {
        // The link runs both ways: the fragment keeps the presenter, and the presenter receives
        // this fragment as its view.
        this.presenter = presenter;
        presenter.setView(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_account;
    }

    @Override
    public String getTitle() {
        return getString(R.string.account);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created here, before any view exists; its init runs later in
        // onViewCreated because it looks up child views.
        this.viewModel = new AccountViewModel(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getLifecycleActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel.init();
        Analytics.trackViewAccountItem(getBaseActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a 500 ms delay on the main thread, this hides the soft keyboard if the input
        // method reports it is active; HIDE_NOT_ALWAYS does not hide a keyboard that was shown
        // forcibly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 500);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by earlier fragments before the base class handles the menu, so this
        // screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
