/*
 * Tests how the app starts. The Realm file is in the external cache directory and a downloader
 * exists. Without a member, MainActivity starts login and finishes itself. With a member, it shows
 * LibraryFragment. For each older database, versions 2 and then 1, the test writes one Audio at
 * that version and sets the since-update preference. It then calls initRealm and checks what is
 * kept, that the preference is reset to "0" and that the Note and Tag classes are present again.
 */
package dorraro.jordan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dorraro.jordan.activity.LoginActivity;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.library.LibraryFragment;
import dorraro.jordan.model.Audio;
import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.util.PrefsDataStore;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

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
        // Besides starting login, MainActivity finishes itself, so it does not stay behind that
        // screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOlderDatabaseIsMigratedWhenTheAppStarts() {
        JordanApp app = (JordanApp) RuntimeEnvironment.getApplication();
        PrefsDataStore dataStore = PrefsDataStore.getInstance(app);
        // Both versions run in turn on the same app and the same data store, version 2 first.
        for (long version : new long[]{2, 1}) {
            // A database written by an older app: its version, without the classes added since.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(version).migration((realm, from, to) -> {
                realm.delete("Note");
                realm.delete("Tag");
            }).build());
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            Audio audio = new Audio();
            audio.setId(101);
            realm.insertOrUpdate(audio);
            realm.commitTransaction();
            realm.close();
            // A non-zero since-update value is set, so its reset to "0" below can be seen.
            dataStore.putString(RequestAudio.PREF_SINCE_UPDATE_KEY, "2024-01-01 00:00:00");

            // initRealm reopens the database under the app's own configuration, which migrates the
            // file written above.
            app.initRealm();

            realm = Realm.getDefaultInstance();
            // Version 2 keeps its teachings, any other version loses them; both fetch all again.
            assertEquals(version == 2 ? 1 : 0, realm.where(Audio.class).findAll().size());
            realm.close();
            // The since-update key goes back to "0" in both cases, so the next fetch asks for
            // everything.
            assertEquals("0", dataStore.getString(RequestAudio.PREF_SINCE_UPDATE_KEY, null));
            // Both gain the classes version 3 adds, as the next opening's schema shows.
            RealmSchema[] schema = new RealmSchema[1];
            // The lambda only records the schema. It runs because version 4 is above the version
            // initRealm left, and the assertions below need that.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(4).migration((next, from, to) -> schema[0] = next.getSchema()).build());
            Realm.getDefaultInstance().close();
            assertNotNull(schema[0].get("Note"));
            assertNotNull(schema[0].get("Tag"));
        }
    }

    @Test
    public void withAStoredMemberTheAppShowsTheLibrary() {
        Host.signIn("anna", "olive-tree");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The library screen is found by its tag, "LibraryFragment".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("LibraryFragment") instanceof LibraryFragment);
    }
}
