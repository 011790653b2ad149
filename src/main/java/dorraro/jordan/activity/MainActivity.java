/*
 * Home screen activity. With a saved user it shows the library fragment and starts an analytics
 * session; otherwise it replaces the task with the login screen. On every creation it also clears
 * the push notification and pushes a stored Firebase refresh token the server has not yet
 * confirmed. It verifies the login token, logging out if the server calls it invalid, and fetches
 * the current FCM token to subscribe to the update topic and register it. Subscriptions added to
 * the shared CompositeDisposable are disposed in onDestroy, which also ends the analytics session
 * when one was started.
 */
package dorraro.jordan.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dorraro.jordan.R;
import dorraro.jordan.fragment.BaseFragment;
import dorraro.jordan.library.LibraryFragment;
import dorraro.jordan.library.LibraryPresenter;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestAuthorize;
import dorraro.jordan.network.request.RequestDevice;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainActivity extends PlayerActivity {

    /**
     * Set only when a user exists; null marks that no session began and that there is nothing to
     * poll.
     */
    private LibraryFragment libraryFragment;
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        PrefsDataStore dataStore = PrefsDataStore.getInstance(this);
        if (dataStore.getUser() != null) {
            libraryFragment = new LibraryFragment();
            libraryFragment.setPresenter(new LibraryPresenter());
            addFragment(libraryFragment);
            Analytics.trackSessionStart(this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK clears this activity's task, so back from login cannot
            // return here. onCreate still runs on after finish, and every later step checks for a
            // user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        removeFcmNotification();

        // The flag is set only in onNext, so a failed push leaves it false and the token is sent
        // again on the next launch.
        if (dataStore.getUser() != null && !dataStore.isFbRefreshTokenPushedToServer()) {
            String fbRefreshToken = dataStore.getFbRefreshToken();
            if (fbRefreshToken != null) {
                NetworkManager.getInstance().registerFbToken(getApplicationContext(),
                                dataStore.getUser(), fbRefreshToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestDevice.ResponseDevice>() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Kept so that onDestroy can cancel the request.
                                disposable.add(d);
                            }

                            @Override
                            public void onNext(RequestDevice.ResponseDevice r) {
                                dataStore.saveFbRefreshTokenPushedToServer(true);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }

        authorizeToken();

        getFcmToken();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents carrying the fromPushNotification extra refresh the library and clear the
        // notification.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("fromPushNotification")) {
            if (libraryFragment != null) {
                libraryFragment.pollAudios();
            }
            removeFcmNotification();
        }


    }

    public void removeFcmNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels whatever notification was posted under id 201.
        notificationManager.cancel(201);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending requests so their callbacks do not run on a destroyed activity.
        disposable.dispose();
        // Without a member no session was started, so none ends.
        if (libraryFragment == null) {
            return;
        }
        // The music service may be absent, in which case the session ends as not playing.
        if (getMusicService() != null) {
            Analytics.trackSessionEnd(getApplicationContext(), getMusicService().isPlaying());
        } else {
            Analytics.trackSessionEnd(getApplicationContext(), false);
        }
    }

    @Override
    public void onBackPressed() {
        L.d("OnBackPressed!");
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments.size() > 0) {
            // The last entry in the manager's fragment list is treated as the visible fragment.
            Fragment currentFragment = allFragments.get(allFragments.size() - 1);
            boolean isBaseFragment = currentFragment instanceof BaseFragment;
            L.d("Is BaseFragment : " + isBaseFragment + " cls: " + currentFragment.getClass().getSimpleName());
            // A fragment that consumes the press keeps its screen: a note saving first, or the
            // library closing its search.
            if (!isBaseFragment || !((BaseFragment) currentFragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An invalid answer logs the user out; errors are ignored, so a failed check keeps the
     * session.
     */
    private void authorizeToken() {
        PrefsDataStore dataStore = PrefsDataStore.getInstance(this);
        if (dataStore.getUser() != null) {
            NetworkManager.getInstance().verifyToken(getApplicationContext(), dataStore.getUser().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RequestAuthorize.ResponseTokenVerify>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(RequestAuthorize.ResponseTokenVerify r) {
                            L.d("Token authorized: " + r.isValid());
                            if (!r.isValid()) {
                                Util.logout(MainActivity.this);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure only a warning is logged; neither the topic nor the server is contacted.
            if (!task.isSuccessful()) {
                L.w("Fetching FCM registration token failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();

            final PrefsDataStore dataStore = PrefsDataStore.getInstance(getApplicationContext());

            // Subscribe to FB topic for teaching updates
            FirebaseMessaging.getInstance().subscribeToTopic(Util.getFbTeachingUpdateTopic(getApplicationContext()));

            // Registers the fresh token for the signed-in user and marks it as pushed once the
            // server answers.
            if (dataStore.getUser() != null) {
                NetworkManager.getInstance().registerFbToken(getApplicationContext(),
                                dataStore.getUser(), token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RequestDevice.ResponseDevice>() {
                            @Override
                            public void onNext(RequestDevice.ResponseDevice r) {
                                dataStore.saveFbRefreshTokenPushedToServer(true);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            }
        });
    }
}
