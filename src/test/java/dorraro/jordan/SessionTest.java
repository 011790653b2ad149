/*
 * Tests session handling in MainActivity, with a fresh server and the MusicService from Host for
 * each test. A stored user whose token the check refuses is removed and sent to login, and a reply
 * without the authenticated value must also read as invalid. After sign-in, one push device token
 * is registered on the server and the data store marks it as pushed. A new intent flagged
 * fromPushNotification must fetch the library a second time.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.model.User;
import dorraro.jordan.network.request.RequestAuthorize;
import dorraro.jordan.util.PrefsDataStore;

import com.fasterxml.jackson.databind.ObjectMapper;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private LibraryServer server;
    private PrefsDataStore dataStore;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.musicService();
        dataStore = PrefsDataStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anInvalidStoredTokenLogsTheMemberOut() throws Exception {
        User user = new User();
        // The user holds nothing but this token, so only the token check can decide whether the
        // session survives.
        user.setToken("expired");
        dataStore.putUser(user);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> dataStore.getUser() == null);

        assertNotNull(Host.started(main, LoginActivity.class));
        // A reply without the authenticated value is no valid token either.
        assertFalse(new ObjectMapper().readValue("{\"data\":{}}", RequestAuthorize.ResponseTokenVerify.class).isValid());
    }

    @Test
    public void thePushTokenIsRegisteredAndRememberedAsPushed() {
        User user = Host.signIn("anna", "olive-tree");

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> dataStore.isFbRefreshTokenPushedToServer());

        // The server holds exactly one device token for this member's id.
        assertEquals(1, server.deviceTokens(user.getId()).size());
    }

    @Test
    public void aTapOnAPushNotificationPollsTheLibraryAgain() {
        Host.signIn("anna", "olive-tree");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Exactly one library fetch happens at start, so the second fetch counted below comes from
        // the new intent.
        Host.waitFor(() -> Host.requests(server, "GET /api/audio") == 1);

        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("fromPushNotification", true));
        Host.waitFor(() -> Host.requests(server, "GET /api/audio") == 2);
    }
}
