/*
 * Checks the account screen under Robolectric. Each test starts the library server, signs a member
 * in and builds AccountActivity through setup. It then taps a control and reads the intent the
 * activity started, without following it.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import dorraro.jordan.activity.AccountActivity;
import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.util.PrefsDataStore;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private LibraryServer server;
    private AccountActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters: the server writes its base URL into prefs, signIn then requests through
        // it, and the activity is built only once a user is stored.
        server = Host.startServer();
        Host.signIn("anna", "olive-tree");
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // startServer binds a free port each time, and stopping the server here frees it.
        server.stop();
    }

    @Test
    public void theAccountShowsTheVersionAndSendsFeedbackByEmail() {
        assertEquals("Version 1", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.feedback).performClick();

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The feedback tap must open a mail composer, using SENDTO with a mailto address rather
        // than a plain send.
        assertEquals("mailto:feedback@audio-library.example", email.getDataString());
    }

    @Test
    public void logoutForgetsTheMemberAndReturnsToLogin() {
        activity.findViewById(R.id.logout).performClick();

        assertNull(PrefsDataStore.getInstance(activity).getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
