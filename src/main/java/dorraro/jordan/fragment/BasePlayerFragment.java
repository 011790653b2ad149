/*
 * Base for fragments hosted by PlayerActivity, narrowing getBaseActivity so subclasses reach it
 * without casting.
 */
package dorraro.jordan.fragment;

import dorraro.jordan.activity.PlayerActivity;

public abstract class BasePlayerFragment extends BaseFragment {
    public abstract int getLayoutRes();

    @Override
    public PlayerActivity getBaseActivity() {
        return (PlayerActivity) getLifecycleActivity();
    }
}
