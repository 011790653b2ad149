/*
 * Base for the app's fragments: each subclass names a layout, which is inflated and kept in view,
 * and the instance is retained across configuration changes with an options menu enabled. Once the
 * host activity exists, onActivityCreated installs the layout's toolbar as the action bar when
 * isActiveToolbar is set, then creates the progress dialog that showProgress and dismissProgress
 * reuse. Helpers reach the host by casting it to BaseActivity, so every host must be one.
 */
package dorraro.jordan.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dorraro.jordan.JordanApp;
import dorraro.jordan.R;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.downloader.DownloadManager;
import dorraro.jordan.util.PrefsDataStore;

public abstract class BaseFragment extends Fragment {

    protected View view;
    protected Toolbar toolbar;
    /**
     * Subclasses must clear this through setActiveToolbar before onActivityCreated runs for it to
     * skip toolbar setup.
     */
    protected boolean isActiveToolbar = true;
    protected ProgressDialog progressDialog;
    protected boolean isPolling = false;

    /**
     * Layout inflated in onCreateView; it must contain R.id.toolbar while the toolbar is active.
     */
    public abstract int getLayoutRes();

    /**
     * Null makes initToolbar set an empty title instead.
     */
    public String getTitle() {
        return null;
    }

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in view so initToolbar can later look up the toolbar inside it.
        view = inflater.inflate(getLayoutRes(), null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isActiveToolbar()) {
            initToolbar();
            if (getBaseActivity().getSupportActionBar() != null) {
                getBaseActivity().getSupportActionBar().setElevation(3f);
            }
        }

        // Created only here, so showProgress or dismissProgress called before this step throws a
        // NullPointerException.
        progressDialog = new ProgressDialog(getBaseActivity());

    }

    protected void initToolbar() {
        toolbar = view.findViewById(R.id.toolbar);

        // The toolbar becomes the activity's action bar, which is why getSupportActionBar is
        // non-null on the next lines.
        getBaseActivity().setSupportActionBar(toolbar);
        if (getTitle() != null) {
            getBaseActivity().getSupportActionBar().setTitle(getTitle());
        } else {
            getBaseActivity().getSupportActionBar().setTitle("");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment gets the first chance at the navigation click; only when it returns
                // false does the activity handle back.
                if (!onBackPressed()) {
                    getBaseActivity().onBackPressed();
                }
            }
        });
    }


    /**
     * Subclasses return true when they consumed the back action themselves.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isHome() {
        return false;
    }

    /**
     * The activity this fragment is attached to, or null once it is detached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public BaseActivity getBaseActivity() {
        // A cast of null stays null while detached; a host that is not a BaseActivity throws
        // ClassCastException.
        return (BaseActivity) getLifecycleActivity();
    }

    /**
     * Built from the simple class name, so two instances of one class share the same id.
     */
    public String getUniqueId() {
        return this.getClass().getSimpleName();
    }

    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        getBaseActivity().sendBroadcast(intent);
    }

    public void showProgress(String message) {
        progressDialog.setMessage(message);
        // The message is replaced even when the dialog is already visible; show is skipped then.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public PrefsDataStore getDataStore() {
        return PrefsDataStore.getInstance(getBaseActivity());
    }


    public void showMessage(String message) {
        // Skips silently while detached, since getBaseActivity then returns null.
        if (getBaseActivity() != null) {
            getBaseActivity().showMessage(message);
        }
    }

    public boolean isActiveToolbar() {
        return isActiveToolbar;
    }

    public void setActiveToolbar(boolean activeToolbar) {
        isActiveToolbar = activeToolbar;
    }

    public JordanApp getApp() {
        return getBaseActivity().getApp();
    }

    public DownloadManager getDownloader() {
        return getApp().getDownloader();
    }

}
