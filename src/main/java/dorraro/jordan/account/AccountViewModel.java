/*
 * Binds the account layout: it fills the version label and wires the feedback and logout rows to
 * Util actions on the hosting activity.
 */
package dorraro.jordan.account;

import android.view.View;
import android.widget.TextView;

import dorraro.jordan.R;
import dorraro.jordan.util.Util;

public class AccountViewModel {
    protected AccountContract.AccountView view;
    private View feedback, logout;
    private TextView version;

    public AccountViewModel(AccountContract.AccountView view) {
        this.view = view;
    }

    /**
     * Must run after the fragment's view is inflated, since every lookup goes through
     * view.getView().
     */
    public void init() {
        feedback = view.getView().findViewById(R.id.feedback);
        logout = view.getView().findViewById(R.id.logout);
        version = view.getView().findViewById(R.id.version);

        // The label reads Version followed by whatever Util.getVersionCode returns, for example
        // Version 12.
        version.setText("Version " + Util.getVersionCode(view.getBaseActivity()));

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.sendFeedback(view.getBaseActivity());
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.logout(view.getBaseActivity());
            }
        });
    }
}
