/*
 * Sets up process-wide services when the app starts. It installs a global RxJava error handler,
 * starts logging and exception logging, then sets up Realm with Migration's configuration and
 * exports a copy of the database. It creates one DownloadManager and releases it on termination.
 * It also finds the app's Jordan music folder and looks up downloaded audio files there by name.
 */
package dorraro.jordan;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import dorraro.jordan.downloader.DownloadManager;
import dorraro.jordan.model.Audio;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;

public class JordanApp extends Application {

    private DownloadManager downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so undeliverable Rx errors raised during the rest of startup already
        // reach the handler.
        handleRxErrors();
        L.init(this, "Jordan");
        ExceptionLogger.init(getApplicationContext());
        initRealm();
        downloadManager = new DownloadManager(1);

    }

    public void initRealm() {
        // Realm.init must come before building the configuration and before exportDatabase opens
        // the default instance.
        Realm.init(getApplicationContext());
        // Schema version 3 with Migration attached, so opening the default instance in
        // exportDatabase runs migrate on an older file.
        RealmConfiguration realmConfiguration = new Migration(getApplicationContext()).getConfiguration();
        Realm.setDefaultConfiguration(realmConfiguration);

        exportDatabase();
    }

    public void exportDatabase() {

        Realm realm = Realm.getDefaultInstance();

        // Write a copy of the default Realm into the external cache directory
        try {
            File exportRealmFile = new File(getExternalCacheDir(), "jordan.realm");
            // Realm's writeCopyTo fails if the target file already exists, so any earlier export
            // is removed first.
            exportRealmFile.delete();
            realm.writeCopyTo(exportRealmFile);

            L.d("Export done at :" + exportRealmFile.getAbsolutePath());
        } catch (Exception e) {
            // An export failure is only logged, so startup goes on and the instance below is still
            // closed.
            ExceptionLogger.log(e);
        }
        realm.close();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices this release is not
        // reached.
        downloadManager.release();
        super.onTerminate();
    }

    public File directory() {
        File dir;
        // From API 30 the folder sits under the app's own music directory; before that it sits at
        // the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Jordan");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/Jordan");
        }
        if (!dir.exists()) {
            // mkdir creates only the final Jordan folder.
            dir.mkdir();
        }
        return dir;
    }

    public File getAudioFile(Audio audio) {
        File directory = directory();
        if (directory == null) return null;
        File[] files = directory.listFiles();
        // listFiles gives null when the path is not a readable directory.
        if(files==null) return null;
        for(File f:files) {
            // The file is named after the audio, as the download saves it.
            if(!f.getName().isEmpty() && f.getName().equals(audio.getName() + ".mp3")) {
                return f;
            }
        }
        return null;
    }

    /**
     * Whether getAudioFile finds the audio's downloaded file.
     */
    public boolean isAudioExistsOffline(Audio audio) {
        return getAudioFile(audio) != null;
    }

    private void handleRxErrors() {
        // Receives errors that RxJava cannot deliver, for example after the subscriber has been
        // disposed.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                // Unwrap the actual cause
                e = e.getCause();
            }
            if ((e instanceof IOException)) {
                // fine, irrelevant network problem or API that throws on cancellation
                Log.w("RxJava", "Network error", e);
                return;
            }
            if (e instanceof InterruptedException) {
                // fine, some blocking code was interrupted by a dispose call
                Log.w("RxJava", "Interrupted error", e);
                return;
            }
            // Programming errors are passed to the thread's uncaught handler so they surface as
            // crashes; without a handler they are dropped.
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException) || (e instanceof IllegalStateException)) {
                // that's likely a bug in the application
                Thread currentThread = Thread.currentThread();
                if (currentThread.getUncaughtExceptionHandler() != null) {
                    currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, e);
                }
                return;
            }
            // Any other error is logged and otherwise ignored.
            Log.e("RxJava", "Undeliverable exception received", e);
        });
    }

    public DownloadManager getDownloader() {
        return downloadManager;
    }
}
