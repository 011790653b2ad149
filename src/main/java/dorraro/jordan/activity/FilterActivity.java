/*
 * Hosts the filter fragment with its presenter in the base layout. It slides up on entry, and back
 * closes the activity with the reverse slide instead of popping fragments.
 */
package dorraro.jordan.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import dorraro.jordan.R;
import dorraro.jordan.filter.FilterFragment;
import dorraro.jordan.filter.FilterPresenter;

public class FilterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);

        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);

        FilterFragment fragment = new FilterFragment();
        fragment.setPresenter(new FilterPresenter());
        addFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down);
    }
}
