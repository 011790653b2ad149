/*
 * Binds the login layout's widgets for a LoginView. init looks them up and wires the login button
 * to the view's loginClicked and two links to open web pages in a browser. The field getters check
 * input for emptiness and mark the field on failure, and setLogoVisibility fades the logo in or
 * out. init must run after the view's layout exists and before any getter.
 */
package dorraro.jordan.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import dorraro.jordan.R;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.Util;

public class LoginViewModel {

    protected EditText etUsername;

    protected EditText etPassword;

    protected Button btnLogin;

    protected LinearLayout rootView;

    protected View logo;

    /**
     * The view that supplies the layout, the activity and the login callback.
     */
    protected LoginContract.LoginView view;

    /**
     * Only stores the view; no widget is touched until init.
     */
    public LoginViewModel(LoginContract.LoginView view) {
        this.view = view;
    }

    /**
     * view.getView() must return the inflated layout here, or the lookups fail with a
     * NullPointerException.
     */
    public void init() {
        // Each lookup relies on the layout giving these ids these widget types; a different type
        // throws ClassCastException here.
        etUsername = view.getView().findViewById(R.id.input_uname);
        etPassword = view.getView().findViewById(R.id.input_pass);
        btnLogin = view.getView().findViewById(R.id.btn_login);
        logo = view.getView().findViewById(R.id.icon);
        rootView = view.getView().findViewById(R.id.root_layout);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard through the view's activity before the login starts.
                Util.hideInputMode(LoginViewModel.this.view.getBaseActivity());
                LoginViewModel.this.view.loginClicked();
            }
        });
        view.getView().findViewById(R.id.txt_forget_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://audio-library.example/password/";

                // The click is logged to analytics before the browser is launched.
                Analytics.trackOutBoundClick(etUsername.getContext(), url);

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                LoginViewModel.this.view.getBaseActivity().startActivity(i);
            }
        });

        // Same pattern as the password link, but for the sign-up page.
        view.getView().findViewById(R.id.noAccountLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://audio-library.example/signup/";

                Analytics.trackOutBoundClick(etUsername.getContext(), url);

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                LoginViewModel.this.view.getBaseActivity().startActivity(i);
            }
        });
    }

    /**
     * Returns the text as typed, or null after setting an error message on the field when it is
     * empty; whitespace alone is not empty, so " " is returned as is.
     */
    public String getUserName() {
        if (etUsername.getText().toString().isEmpty()) {
            etUsername.setError(view.getBaseActivity().getString(R.string.error_empty_username));
            return null;
        }
        return etUsername.getText().toString();
    }

    /**
     * Same rule as getUserName, applied to the password field.
     */
    public String getPassword() {
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError(view.getBaseActivity().getString(R.string.error_empty_password));
            return null;
        }
        return etPassword.getText().toString();
    }

    /**
     * Does nothing without a logo or when the logo already has the requested visibility; GONE
     * fades out, and any other value fades in.
     */
    public void setLogoVisibility(int visibility) {
        if (logo != null) {
            if (logo.getVisibility() != visibility) {
                if (visibility == View.GONE) {
                    // Fades out over 200 ms and sets GONE only when the fade ends, so the logo
                    // keeps its layout space until then.
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            logo.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    logo.startAnimation(anim);
                } else {
                    // Every value but GONE lands here and ends as VISIBLE, so INVISIBLE also shows
                    // the logo.
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            logo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // A view that is GONE draws no animation, so the fade could never end.
                    logo.setVisibility(View.VISIBLE);
                    logo.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Null until init has run.
     */
    public LinearLayout getRootView() {
        return rootView;
    }
}
