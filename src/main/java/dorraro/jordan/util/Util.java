/*
 * Static helpers with no shared state: time and date formatting, build, version and network
 * checks, local broadcasts, snackbar, dialog and keyboard handling, and the feedback and logout
 * flows. logout clears the session through PrefsDataStore and restarts the app at the login
 * screen.
 */
package dorraro.jordan.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.network.request.RequestAudio;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the screens and the service: formatting, keyboard, broadcasts, network
 * state and the session's end.
 */
public class Util {

    public static final String FEEDBACK_EMAIL = "feedback@audio-library.example";

    /**
     * A debuggable build counts as development mode: logs go to logcat, not to the reporters.
     */
    public static boolean isInDevelopmentMode(Context context) {
        // Tests the debuggable bit of the app's flags, so it follows the build type, not a
        // setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatSliderTime(int hours, int minutes, int seconds) {
        // (1, 5, 3) gives "1:05:03" and (0, 5, 3) gives "05:03"; hours are not padded, and
        // Locale.US keeps the digits ASCII.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String fromMilliseconds(long milliseconds) {
        // Minutes and seconds are taken modulo 60 of the totals: 3,723,000 ms gives 1 h, 62 % 60 =
        // 2 min and 3,723 % 60 = 3 s, so "1:02:03".
        return formatSliderTime((int) TimeUnit.MILLISECONDS.toHours(milliseconds),
                (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
                (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
    }

    public static String getDate(long milliseconds) {
        // The month's name is spelled out in the device's language.
        return getDateTime(milliseconds, "dd MMMM yyyy");
    }

    public static String getDateTime(long milliseconds, String pattern) {
        // A new formatter per call, since SimpleDateFormat keeps state and must not be shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    public static Object[] prepend(Object[] array, Object first) {
        // prepend([b, c], a) gives [a, b, c]; the input array is left unchanged.
        Object[] result = new Object[array.length + 1];
        result[0] = first;
        System.arraycopy(array, 0, result, 1, array.length);
        return result;
    }

    public static String getFbTeachingUpdateTopic(Context context) {
        // Debuggable builds get their own topic name, kept apart from release builds.
        return isInDevelopmentMode(context) ? "teaching_updates_dev" : "teaching_updates";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.log(e);
            // Returns 0 after logging if the package can't be found.
            return 0;
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // Reaches only receivers registered with LocalBroadcastManager in this process, not
        // receivers registered with the system.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A receiver that is not registered, or a context that is gone, is ignored.
     */
    public static void unregisterSafe(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            L.w("Receiver not unregistered: " + e);
        }
    }

    public static void showSnackbar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static Dialog showProgressDialog(Activity activity) {
        // Neither Back nor a touch outside dismisses it; the caller must dismiss the returned
        // dialog.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles, so calling it while the keyboard is up hides it.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Same as hideKeyboard.
     */
    public static void hideInputMode(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Opens the user's e-mail app with a message to the feedback address.
     */
    public static void sendFeedback(Activity activity) {
        // SENDTO with a mailto URI offers only apps that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        // The subject carries the version code, such as "Feedback (version 42)", or version 0 when
        // it can't be read.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback (version " + getVersionCode(activity) + ")");
        activity.startActivity(intent);
    }

    /**
     * Forgets the member, so the next login fetches the whole library again, and opens the login
     * screen as a new task.
     */
    public static void logout(Activity activity) {
        PrefsDataStore dataStore = PrefsDataStore.getInstance(activity);
        // Deletes the stored member, since putUser(null) removes the key.
        dataStore.putUser(null);
        dataStore.putString(RequestAudio.PREF_SINCE_UPDATE_KEY, "0");
        Analytics.trackLogout(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from login can't return to
        // signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
