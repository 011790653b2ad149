/*
 * Runs the real login flow with credentials taken from the username and password system
 * properties. MainActivity, started with no user, launches LoginActivity, and its intent is
 * rebuilt as an activity that gets the typed fields and a click on login. The wait ends on the
 * first of four outcomes: a stored user, a message, or an error on either field. If no
 * MainActivity was started, it records the refusal and prints the field error, or else the
 * message. Otherwise it opens the library from the started intent and waits until the list has
 * items and refreshing has stopped.
 */
package dorraro.jordan;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.util.PrefsDataStore;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, against the stand-in API server, and plays the member who logs in:
 * mvn -q test -Dtest=Start -Dusername=... -Dpassword=...
 * Prints the library's titles and leaves a screenshot of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        LibraryServer server = Host.startServer();
        Host.musicService();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the started intent, so each next screen is built here from the
        // intent the previous one started.
        Intent login = Host.started(start, LoginActivity.class);

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        EditText username = loginActivity.findViewById(R.id.input_uname);
        EditText password = loginActivity.findViewById(R.id.input_pass);
        username.setText(System.getProperty("username"));
        password.setText(System.getProperty("password"));
        Host.screenshot(loginActivity, "login");
        loginActivity.findViewById(R.id.btn_login).performClick();
        // The wait ends on any outcome, whether success or failure, so a refusal does not hang the
        // run.
        Host.waitFor(() -> PrefsDataStore.getInstance(loginActivity).getUser() != null || Host.message(loginActivity) != null
                || username.getError() != null || password.getError() != null);
        Intent main = Host.started(loginActivity, MainActivity.class);
        if (main == null) {
            Host.screenshot(loginActivity, "login-refused");
            // The username's error is printed in preference to the password's. When neither field
            // has an error, the message is printed instead.
            CharSequence fieldError = username.getError() != null ? username.getError() : password.getError();
            System.out.println("Login refused: " + (fieldError != null ? fieldError : Host.message(loginActivity)));
            return;
        }

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = mainActivity.findViewById(R.id.recycler);
        SwipeRefreshLayout refresh = mainActivity.findViewById(R.id.swipe_refresh_layout);
        // Requires both a non-empty list and a finished refresh, so the screenshot and titles show
        // the loaded library.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0 && !refresh.isRefreshing());
        Host.screenshot(mainActivity, "library");
        System.out.println("Library:");
        for (String title : Host.titles(list)) {
            System.out.println("  " + title);
        }
        server.stop();
    }
}
