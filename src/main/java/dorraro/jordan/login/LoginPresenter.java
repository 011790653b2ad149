/*
 * Runs a login by reading the credentials from the view and asking NetworkManager for the user on
 * an I/O thread. It handles the reply on the main thread, either storing the user and opening
 * MainActivity or showing an error. Each request's subscription joins one CompositeDisposable that
 * dispose() clears on detach, and setView must be called before logIn.
 */
package dorraro.jordan.login;

import android.content.Context;
import android.content.Intent;

import dorraro.jordan.R;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestUser;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.L;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.LoginView view;

    /**
     * Once disposed, a CompositeDisposable disposes anything added later at once, so a logIn after
     * dispose() gets no callbacks.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void start() {

    }

    @Override
    public void logIn(final Context ctx) {
        final String username = view.getUsername();
        final String password = view.getPassword();
        // The password is logged only as "***", or as null when it is missing.
        L.d("Login :%s, %s", username, password != null ? "***" : null);
        // Each getter returns null for an empty field and marks that field with an error; both run
        // first, so two empty fields both show errors and no request is sent.
        if (username != null && password != null) {
            view.showProgress(view.getBaseActivity().getString(R.string.authorizing));
            NetworkManager.getInstance()
                    .getUser(view.getBaseActivity(), username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RequestUser.ResponseUser>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(RequestUser.ResponseUser m) {
                            view.dismissProgress();
                            User u = m.getUser();
                            // A reply without a user counts as a failed login; the reply's own
                            // error message is shown if present, and a fixed one otherwise.
                            if (u != null) {
                                view.getDataStore().putUser(u);
                                Analytics.trackLogin(ctx, u.getEmail(), true);
                                openLibrary();
                            } else {
                                Analytics.trackLogin(ctx, username, false);

                                if (m.getError() != null) {
                                    view.showMessage(m.getError().getMessage());
                                } else {
                                    view.showMessage("Invalid Username and Password, Please retry!");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error from the request stream shows its message and hides the
                            // progress.
                            view.showMessage(e.getMessage());
                            view.dismissProgress();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    public void openLibrary() {
        Intent mainActivity = new Intent(view.getBaseActivity(),
                MainActivity.class);
        // Starting MainActivity in a fresh task clears the existing one, so back does not return
        // to the login screen.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getBaseActivity().startActivity(mainActivity);
    }

    @Override public void setView(LoginContract.LoginView view) {
        this.view = view;
    }

}
