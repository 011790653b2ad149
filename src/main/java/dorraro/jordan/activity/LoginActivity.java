/*
 * Hosts the login fragment with its presenter in the login layout, fading in and out; back closes
 * the activity outright rather than using the base class's back stack handling.
 */
package dorraro.jordan.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import dorraro.jordan.R;
import dorraro.jordan.login.LoginFragment;
import dorraro.jordan.login.LoginPresenter;

public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        LoginFragment fragment = new LoginFragment();
        fragment.setPresenter(new LoginPresenter());
        addFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
