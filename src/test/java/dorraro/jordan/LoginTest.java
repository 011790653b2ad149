/*
 * Drives the login screen against a LibraryServer that is started before each test and stopped
 * after it. Each test types a username and password through logIn and clicks the login button. It
 * then waits on Host for the outcome: a started MainActivity with a stored user, a message from
 * the server, or a field error with no login request sent. The last test clicks the
 * forgotten-password and sign-up links and reads the browser intents they start.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.User;
import dorraro.jordan.util.PrefsDataStore;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LibraryServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // setup() takes the activity through create, start and resume, so its views exist before
        // logIn looks them up.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.input_uname)).setText(username);
        ((EditText) activity.findViewById(R.id.input_pass)).setText(password);
        // The click only starts the login, so every test waits on Host for a result instead of
        // asserting at once.
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void aMemberLogsInAndTheLibraryOpens() {
        logIn("anna", "olive-tree");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = PrefsDataStore.getInstance(activity).getUser();
        // The stored user carries the email that the server returns for this username, not the
        // text that was typed.
        assertEquals("anna@audio-library.example", user.getEmail());
        assertNotNull(user.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        logIn("anna", "wrong");
        Host.waitFor(() -> Host.message(activity) != null);

        assertEquals("Wrong username or password", Host.message(activity));
        // A refused login must leave no user in preferences and must start no activity.
        assertNull(PrefsDataStore.getInstance(activity).getUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsFlaggedAndNothingIsSent() {
        logIn("", "olive-tree");
        // The condition is true from the start, so this wait returns at its first check and the
        // asserts below see the state the click left behind.
        Host.waitFor(() -> true);

        assertNotNull(((EditText) activity.findViewById(R.id.input_uname)).getError());
        // server.requests() holds the received requests as "METHOD path" strings, and the login
        // call must not be among them.
        assertFalse(server.requests().contains("POST /api/login"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordAndSignUpOpenTheBrowser() {
        activity.findViewById(R.id.txt_forget_pass).performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the next click
        // sees the sign-up intent and not this one.
        assertEquals("https://audio-library.example/password/", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.noAccountLayout).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("https://audio-library.example/signup/", signUp.getDataString());
    }
}
