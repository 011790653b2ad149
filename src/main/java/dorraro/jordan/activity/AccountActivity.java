/*
 * Hosts the account fragment in the base layout, sliding it up on entry and down on back; back
 * finishes the activity directly instead of popping fragments.
 */
package dorraro.jordan.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import dorraro.jordan.R;
import dorraro.jordan.account.AccountFragment;
import dorraro.jordan.account.AccountPresenter;

public class AccountActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);

        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
        AccountFragment fragment = new AccountFragment();
        // The presenter is set before the fragment is added, so the two are already linked when
        // the fragment is added.
        fragment.setPresenter(new AccountPresenter());
        addFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down);
    }
}
