package dorraro.jordan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.library.LibraryFragment;

import java.io.File;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.musicService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutAMemberTheAppOpensLogin() {
        JordanApp app = (JordanApp) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getExternalCacheDir(), "jordan.realm").exists());
        assertNotNull(app.getDownloader());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(Host.started(main, LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAStoredMemberTheAppShowsTheLibrary() {
        Host.signIn("anna", "olive-tree");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("LibraryFragment") instanceof LibraryFragment);
    }
}
