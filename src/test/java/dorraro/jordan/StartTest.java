package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.library.LibraryFragment;
import dorraro.jordan.model.User;
import dorraro.jordan.util.PrefsDataStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutAMemberTheAppOpensLogin() {
        JordanApp app = (JordanApp) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getExternalCacheDir(), "jordan.realm").exists());
        assertNotNull(app.getDownloader());

        Host.musicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAStoredMemberTheAppShowsTheLibrary() {
        User user = new User();
        user.setToken("token");
        PrefsDataStore.getInstance(RuntimeEnvironment.getApplication()).putUser(user);
        Host.musicService();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("LibraryFragment") instanceof LibraryFragment);
    }
}
