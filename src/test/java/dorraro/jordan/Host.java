package dorraro.jordan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import dorraro.jordan.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The parts Android plays for the app that Robolectric leaves to its caller.
 */
public class Host {

    /**
     * Creates MusicService and hands its binder to whoever binds to it, as Android does.
     */
    public static MusicService musicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }
}
