/*
 * Plays one Audio at a time through a single MediaPlayer, from a downloaded file or by streaming
 * its URL, and keeps the UI, a media-style notification and a media session in step with it. A
 * bound client sets the audio with setAudio, then calls prepare; onPrepared starts playback, jumps
 * to any saved position and starts a one-second Timer. Each tick broadcasts progress and refreshes
 * the notification, and every tenth tick pushes the position to the server and saves the reply to
 * the database. The isPrepared flag gates player queries and commands. Local broadcasts and media
 * session callbacks both lead to playPlayer, pausePlayer, seek or release.
 */
package dorraro.jordan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat;

import dorraro.jordan.JordanApp;
import dorraro.jordan.R;
import dorraro.jordan.activity.MainActivity;
import dorraro.jordan.downloader.DownloadManager;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.User;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestPlayback;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared by startForeground and notify, so each refresh replaces the foreground notification
     * instead of posting a second one.
     */
    private static final int NOTIFY_ID = 1;

    /**
     * Thirty seconds in milliseconds, the step that forward and rewind move the position by.
     */
    public static final int SKIP = 1000 * 30;

    public static final String NOTIFICATION_CHANNEL_ID = "dorraro.jordan.notification.update";
    public static final String NOTIFICATION_CHANNEL_NAME = "Jordan Notification";

    /**
     * One player for the service's lifetime: prepare resets and reuses it for each audio, and
     * onDestroy releases it.
     */
    private MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Must be set through setAudio before prepare, which reads it directly to pick a file or URL.
     */
    private Audio audio;
    private MediaSessionCompat mediaSession;

    private final IBinder musicBind = new MusicBinder();

    /**
     * Set by onPrepared and cleared by prepare, onError and onDestroy; while false, getPosition,
     * getDuration and isPlaying give 0, 0 and false, and pause, start and seek on the player are
     * skipped.
     */
    private boolean isPrepared = false;
    /**
     * Raised in onPrepared and lowered by sendBufferEnd, so ACTION_PLAYER_BUFFER_END is broadcast
     * once per raise however many buffering events follow.
     */
    private boolean buffering = false;
    /**
     * True only while playback is paused because another app took audio focus; a later focus gain
     * resumes only then, so a pause the user chose is not undone.
     */
    private Boolean isPauseFromFocus = false;
    /**
     * Timer ticks counted since the last startTimer, which resets it to 0, so the first playing
     * tick after every restart pushes the position.
     */
    private int seconds = 0;
    private Timer timer;
    private boolean isPlayingOffline = false;
    private boolean isPushingPlayback = false;
    /**
     * Last artwork Glide returned and the URL it came from; getAlbumArtBitmap falls back to this
     * pair when a load fails and the current audio's artwork URL still matches.
     */
    private Bitmap albumArt;
    private String albumArtUrl;

    /**
     * Holds the network subscriptions from pushPlayback and deletePlayback; onDestroy disposes it
     * so their callbacks stop once the service is gone.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Broadcast by saveAudioToDb after a save succeeds, with the saved audio's id under "audioId".
     */
    public static final String ACTION_LIBRARY_UPDATED = "dorraro.jordan.LIBRARY_UPDATED";
    public static final String ACTION_PLAYER_UI_UPDATE = "dorraro.jordan.PLAYER_UI_UPDATE";
    /**
     * Carries "duration", "position" in milliseconds and the audio as JSON under "audio"; see
     * sendProgress.
     */
    public static final String ACTION_PLAYER_PROGRESS = "dorraro.jordan.PLAYER_PROGRESS";
    /**
     * Carries the player's buffering percentage under "percent".
     */
    public static final String ACTION_PLAYER_BUFFER_PROGRESS = "dorraro.jordan.PLAYER_BUFFER_PROGRESS";
    public static final String ACTION_PLAYER_BUFFER_START = "dorraro.jordan.PLAYER_BUFFER_SART";
    public static final String ACTION_PLAYER_BUFFER_END = "dorraro.jordan.PLAYER_BUFFER_END";
    /**
     * These two strings serve both as local broadcast actions and as the custom action names
     * published to the media session.
     */
    public static final String ACTION_FORWARD = "dorraro.jordan.PLAYER_FORWARD";
    public static final String ACTION_REWIND = "dorraro.jordan.PLAYER_REWIND";
    public static final String ACTION_PLAYER_RELEASE = "dorraro.jordan.PLAYER_RELEASE";

    public static final String ACTION_START_PLAY = "dorraro.jordan.ACTION_START_PLAY";
    public static final String ACTION_PLAY = "dorraro.jordan.PLAY";
    public static final String ACTION_PAUSE = "dorraro.jordan.PAUSE";
    public static final String ACTION_PLAY_TOGGLE = "dorraro.jordan.PLAY_TOGGLE";

    @Override
    public void onCreate() {
        super.onCreate();
        // The player must exist before initMusicPlayer, which only configures the field.
        player = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initMusicPlayer();

        mediaSession = new MediaSessionCompat(this, "JordanMediaSession");
        mediaSession.setCallback(new MediaSessionCallback());
        // Only an active session receives media buttons and transport controls.
        mediaSession.setActive(true);

        // Six actions are handled by the receiver below; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_PLAY_TOGGLE);
        intentFilter.addAction(ACTION_FORWARD);
        intentFilter.addAction(ACTION_REWIND);
        intentFilter.addAction(ACTION_PLAYER_RELEASE);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

    }

    public void initMusicPlayer() {
        L.d("initMusicPlayer");
        // A partial wake lock keeps the CPU running while the player plays with the screen off.
        // The buffering listener is not set here, because prepare sets or clears it for each
        // source.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream is buffered, 0 to 100; any value above 0 counts as the
        // end of the initial buffering wait.
        final Intent intent = new Intent(ACTION_PLAYER_BUFFER_PROGRESS);
        intent.putExtra("percent", percent);
        Util.sendBroadcast(this, intent);
        if (percent > 0) {
            sendBufferEnd();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients in the same process reach this instance through MusicBinder.getService and call
        // its methods directly.
        return musicBind;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        L.d("Focus changed :" + focusChange);
        // Permanent and transient losses pause only a playing player and mark the pause as
        // focus-caused; a can-duck loss leaves playback as it is; a gain resumes only a prepared
        // player that such a loss paused.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(isPlaying()) {
                    this.isPauseFromFocus = true;
                    pausePlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!isPlaying() && isPrepared && isPauseFromFocus) {
                    playPlayer();
                }
                break;
        }
    }

    /**
     * The service is started as well as bound, so it plays on for later binds; onDestroy releases
     * the player. Returning false means onRebind is not called on a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void prepare() {
        // Marked unprepared before the reset, so the getters and the timer stop reading the player
        // while it is reloaded.
        isPrepared = false;
        player.reset();
        try {
            JordanApp application = (JordanApp) getApplication();
            final DownloadManager downloader = application.getDownloader();
            // The local file is used only when it exists, the downloader has no entry for this id
            // or reports the download finished (not still in progress), and the file resolves;
            // otherwise the URL is streamed.
            if (application.isAudioExistsOffline(audio)
                    && (downloader.query(audio.getId()) == DownloadManager.STATUS_NOT_FOUND || downloader.query(audio.getId()) == DownloadManager.STATUS_SUCCESSFUL)
                    && application.getAudioFile(audio) != null) {
                L.d("path :" + application.getAudioFile(audio).getPath());
                isPlayingOffline = true;
                // A local file needs no buffering progress, so the listener is removed; prepare()
                // here blocks until the file is ready.
                player.setOnBufferingUpdateListener(null);
                player.setDataSource(application.getAudioFile(audio).getPath());
                player.prepare();
                sendBufferEnd();
                Analytics.trackAudioLoad(getApplicationContext(), audio, true);
            } else {
                L.d("loading url :%s",audio.getAudioUrl());
                isPlayingOffline = false;
                // For streaming the UI is told buffering has begun; prepareAsync returns at once,
                // onPrepared runs when the stream is ready, and failures from then on arrive in
                // onError.
                Util.sendBroadcast(this, new Intent(ACTION_PLAYER_BUFFER_START));
                player.setOnBufferingUpdateListener(this);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(audio.getAudioUrl());
                player.prepareAsync();
                Analytics.trackAudioLoad(getApplicationContext(), audio, false);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
            // Nothing is loading any more, and nothing will play to need the focus.
            Util.sendBroadcast(this, new Intent(ACTION_PLAYER_BUFFER_END));
            return;
        }
        // Reached only after a source was set without an exception; the focus request result is
        // not checked.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The position check skips the pause and rewind when the player is already at 0.
        if (player.getCurrentPosition() > 0) {
            pausePlayer();
            seek(0);
        }

        // Finishing an audio clears its saved position locally, in the database and on the server,
        // then broadcasts progress 0 so the UI shows the start.
        deletePlayback(audio);
        sendProgress(audio, 0);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        L.d("Playback Error :" + what);
        // reset returns the player to its idle state, so prepare must run again before anything
        // can play.
        mediaPlayer.reset();
        isPrepared = false;
        // Handled: returning false would make MediaPlayer call onCompletion next, which clears the
        // saved playback position as if the teaching had ended.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        L.d("onPrepared");
        isPrepared = true;
        // Raised so the next buffering update, buffering-end info event or pause sends
        // ACTION_PLAYER_BUFFER_END.
        buffering = true;
        mediaPlayer.start();
        if (audio.getPlayback() != null) {
            try {
                // The stored seconds are scaled to milliseconds. The player has already started,
                // so it plays briefly from the start before jumping to the saved point.
                int position = (int) audio.getPlayback().getPlaybackSeconds() * 1000;
                L.d("position :" + position);
                // seek also broadcasts this position and refreshes the session state. The cast
                // applies to the seconds before scaling: 95.6 saved seconds become 95, then 95000
                // ms.
                seek(position);
                Analytics.trackAudioPlay(getApplicationContext(), audio);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
        sendUiUpdate();
        startTimer();

        if(audio != null){
            // Foreground status with the media notification keeps the service running while audio
            // plays in the background.
            startForeground(NOTIFY_ID, buildMediaStyleNotification());
        }
    }




    public int getPosition() {
        if (isPrepared) {
            return player.getCurrentPosition();
        }
        L.d("getPosition Not prepared");
        return 0;
    }

    public int getDuration() {
        if (isPrepared) {
            return player.getDuration();
        }
        L.d("getDuration Not prepared");
        return 0;
    }

    public boolean isPlaying() {
        if (isPrepared) {
            return player.isPlaying();
        }
        L.d("isPlaying Not prepared");
        return false;
    }

    /**
     * The UI update, buffer-end signal and notification refresh run even when unprepared; the
     * timer is cancelled so no progress ticks or position pushes happen while paused.
     */
    public void pausePlayer() {
        if (isPrepared) {
            player.pause();
            Analytics.trackAudioPause(getApplicationContext(), audio);
        } else {
            L.d("isPlaying Not prepared");
        }
        sendUiUpdate();
        sendBufferEnd();
        updateNotification();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void playPlayer() {
        isPauseFromFocus = false;
        // Clearing isPauseFromFocus first means only a new focus loss can mark the next pause as
        // focus-caused. Focus is requested on every call, even before preparation.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (isPrepared) {
            player.start();
            startTimer();
            Analytics.trackAudioPlay(getApplicationContext(), audio);
        } else {
            L.d("playPlayer Not prepared");
        }
        sendUiUpdate();
        updateNotification();
    }

    /**
     * Takes milliseconds and broadcasts the requested value rather than reading the player back.
     * The timer is restarted even when unprepared, which resets the tick count so the next playing
     * tick pushes the position.
     */
    public void seek(int seek) {
        L.d("seek :" + seek);
        if (isPrepared) {
            player.seekTo(seek);
            sendProgress(audio, seek);
            updateMediaSessionPlaybackState();
        }else{
            L.d("Not playing");
        }
        startTimer();
    }

    @Override
    public void onDestroy() {
        // Disposed first so pending network callbacks cannot touch state that the following steps
        // tear down.
        disposable.dispose();
        if (timer != null) {
            timer.cancel();
        }
        // Unprepared first, so a tick already under way no longer reaches the released player.
        isPrepared = false;
        player.release();
        mediaSession.release();
        // true also removes the notification shown by startForeground.
        stopForeground(true);
        audioManager.abandonAudioFocus(this);
        Util.unregisterSafe(getApplicationContext(), receiver);
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * java.util.Timer runs its task on its own background thread, first at once and then every
     * 1000 ms. The previous timer is cancelled so only one ticks. During uninterrupted play the
     * position is pushed at ticks 0, 10, 20, about every ten seconds.
     */
    public void startTimer(){
        if(timer != null){
            timer.cancel();
        }

        timer = new Timer();
        seconds = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Paused or unprepared ticks return before counting, so the count advances only
                // while audio plays.
                if(!isPlaying()){
                    return;
                }
                // Sync the playback position every 10 ticks
                if (seconds % 10 == 0) {
                    pushPlayback(audio);
                    PrefsDataStore.getInstance(getApplicationContext()).addIdToPlayBackList(audio.getId());
                }
                seconds++;
                // Sent from the timer thread, with the player's current position each second.
                sendProgress(audio, getPosition());
                updateNotification();
            }
        }, 0, 1000);
    }

    public boolean isPlayingOffline() {
        return isPlayingOffline;
    }

    /**
     * The audio goes out as a JSON string under "audio"; when audio is null or serialising fails,
     * the intent is sent without it.
     */
    public void sendUiUpdate() {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYER_UI_UPDATE);
        try {
            if (audio != null) {
                intent.putExtra("audio", audio.toJSON().toString());
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        Util.sendBroadcast(this, intent);
    }

    public void sendBufferEnd() {
        if (buffering) {
            Intent intent = new Intent(ACTION_PLAYER_BUFFER_END);
            Util.sendBroadcast(this, intent);
            buffering = false;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering that stalls mid-stream ends here as well, but the broadcast goes out only if
        // the flag was raised.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            sendBufferEnd();
        }
        return false;
    }

    public void forward() {
        // From 100000 ms this seeks to 130000 ms.
        seek(getPosition() + SKIP);
        Analytics.trackAudioForward(getApplicationContext(), audio);
        // Timer ticks skip while paused, so a paused UI gets the player's own position after the
        // seek from here.
        if (!isPlaying()) {
            sendProgress(audio, getPosition());
        }
    }

    public void rewind() {
        // From 45000 ms this seeks to 15000 ms.
        seek(getPosition() - SKIP);
        Analytics.trackAudioRewind(getApplicationContext(), audio);
        if (!isPlaying()) {
            sendProgress(audio, getPosition());
        }
    }

    /**
     * Runs from the timer thread each second as well as from play and pause; skipped without audio
     * because the notification reads the audio's name.
     */
    public void updateNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null && audio != null) {
            mNotificationManager.notify(NOTIFY_ID, buildMediaStyleNotification());
        }
    }

    // Synchronized: the timer thread's notification updates call this too, and the media session
    // refuses to start a broadcast of its state while another thread is in one.
    private synchronized void updateMediaSessionPlaybackState() {
        // The state is rebuilt on every seek and every notification build, so lock-screen and
        // headset controls match the player.
        int state = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // A speed of 1.0 lets controllers advance the shown position between updates on their own.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setState(state, getPosition(), 1.0f)
                .addCustomAction(ACTION_REWIND, "Rewind", R.drawable.ic_rewind_30)
                .addCustomAction(ACTION_FORWARD, "Forward", R.drawable.ic_forward_30)
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_SEEK_TO |
                                PlaybackStateCompat.ACTION_REWIND |
                                PlaybackStateCompat.ACTION_FAST_FORWARD).build();
        mediaSession.setPlaybackState(playbackState);
        // The duration comes from the player, so it is 0 until preparation finishes.
        MediaMetadataCompat metaData = new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, audio.getAlbumArtSmall())
                .build();
        mediaSession.setMetadata(metaData);
    }

    private Notification buildMediaStyleNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every build; creating it again with the same id is allowed.
        createNotificationChannel(mNotificationManager);

        // Each button gets its own broadcast to MediaControlReceiver; FLAG_IMMUTABLE is required
        // for pending intents on recent Android versions.
        PendingIntent togglePlayPauseIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MediaControlReceiver.class).setAction(ACTION_PLAY_TOGGLE), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent forwardIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, MediaControlReceiver.class).setAction(ACTION_FORWARD), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent rewindIntent = PendingIntent.getBroadcast(this, 2, new Intent(this, MediaControlReceiver.class).setAction(ACTION_REWIND), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

        // Icon and label show the action a tap performs, so a playing player shows Pause.
        int playPauseIcon = isPlaying() ? R.drawable.ic_pause_white_32dp : R.drawable.ic_play_arrow_white_32dp;
        String playPauseText = isPlaying() ? "Pause" : "Play";

        updateMediaSessionPlaybackState();

        // Actions are added as rewind, play/pause, forward, so compact-view indices 0, 1 and 2
        // show all three. It is ongoing only while playing, so a paused notification can be swiped
        // away, and setOnlyAlertOnce keeps the per-second refreshes from alerting again.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(audio.getName())
                .setContentText("Now Playing")
                .setSmallIcon(R.drawable.ic_music_note)
                .setLargeIcon(getAlbumArtBitmap())
                .addAction(R.drawable.ic_rewind_30, "Rewind", rewindIntent)
                .addAction(playPauseIcon, playPauseText, togglePlayPauseIntent)
                .addAction(R.drawable.ic_forward_30, "Forward", forwardIntent)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0,1,2)
                        .setMediaSession(mediaSession.getSessionToken())
                )
                .setContentIntent(getNotificationIntent())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(isPlaying())
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);

        return builder.build();
    }

    /**
     * Glide's get() blocks the calling thread until the bitmap is loaded, which it refuses on the
     * main thread; there the artwork last loaded for this audio is kept. Any other failure falls
     * back to the music note drawable.
     */
    private Bitmap getAlbumArtBitmap() {
        try{
            albumArt = Glide.with(this)
                    .asBitmap()
                    .load(audio.getAlbumArtLarge())
                    .submit(128, 128)
                    .get();
            albumArtUrl = audio.getAlbumArtLarge();
            return albumArt;
        }catch (Exception e){
            if (albumArt != null && TextUtils.equals(albumArtUrl, audio.getAlbumArtLarge())) {
                return albumArt;
            }
            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_note);
        }
    }

    public void createNotificationChannel(NotificationManager mNotificationManager) {
        // Channels exist only from Android O; before that the notification's own priority applies.
        // Sound, lights and vibration are off so the frequent refreshes stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(MusicService.NOTIFICATION_CHANNEL_ID, MusicService.NOTIFICATION_CHANNEL_NAME, importance);
            mChannel.setShowBadge(true);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public PendingIntent getNotificationIntent() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("fromNotification", true);
        // SINGLE_TOP reuses an activity instance already on top, and NEW_TASK is required when
        // starting an activity from a non-activity context.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Pauses, then cancels every notification this app has posted, not only the player's. The
     * player itself stays loaded until onDestroy.
     */
    public void release() {
        pausePlayer();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * Returns the outer service instance, which only works for clients in the same process.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Play and pause act only when the state differs, so repeated broadcasts change
            // nothing; the toggle decides from the current state.
            if (intent.getAction().equals(ACTION_PLAY)) {
                if (!isPlaying()) {
                    playPlayer();
                }
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                if (isPlaying()) {
                    pausePlayer();
                }
            } else if (intent.getAction().equals(ACTION_PLAY_TOGGLE)) {
                if (isPlaying()) {
                    pausePlayer();
                } else {
                    playPlayer();
                }
            } else if (intent.getAction().equals(ACTION_FORWARD)) {
                forward();
            } else if (intent.getAction().equals(ACTION_REWIND)) {
                rewind();
            } else if (intent.getAction().equals(ACTION_PLAYER_RELEASE)) {
                release();
            }
        }
    };

    public void pushPlayback(final Audio audio) {

        // This flag keeps a new request from starting while one is still in flight. It is set only
        // when a request starts and cleared from its onNext, onError or onComplete callbacks.
        if(isPushingPlayback){
            return;
        }
        // No push without audio, before preparation or while paused, so a stopped player does not
        // overwrite the server copy.
        if (audio == null || !isPrepared || !isPlaying()) {
            return;
        }
        isPushingPlayback = true;
        User user = PrefsDataStore.getInstance(getApplicationContext()).getUser();
        // Integer division truncates before widening: 12345 ms becomes 12, then 12.0 seconds.
        double playbackSeconds = getPosition() / 1000;
        L.d("audio duration:" + Util.fromMilliseconds(audio.getDuration()) + "(" + audio.getDuration() + ") player duration:" + Util.fromMilliseconds(player.getDuration()) + "(" + player.getDuration() + ") seconds :" + playbackSeconds);

        // The request runs on an io thread and its callbacks on the main thread; onNext stores the
        // server's playback on the audio and saves it, which broadcasts ACTION_LIBRARY_UPDATED.
        NetworkManager.getInstance().putPlayback(getApplicationContext(), user, audio.getId(), playbackSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestPlayback.ResponsePlayback>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestPlayback.ResponsePlayback response) {
                        isPushingPlayback = false;
                        try {
                            audio.setPlayback(response.getPlayback());
                            saveAudioToDb(audio);
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isPushingPlayback = false;
                    }

                    @Override
                    public void onComplete() {
                        isPushingPlayback = false;
                    }
                });
    }

    public void deletePlayback(Audio audio) {
        if (audio == null) {
            return;
        }
        User user = PrefsDataStore.getInstance(getApplicationContext()).getUser();
        Analytics.trackAudioPlaybackComplete(getApplicationContext(), audio);
        // Cleared and saved locally first, so the database copy loses its position whatever the
        // server call returns; the server's response and errors are ignored.
        audio.setPlayback(null);
        saveAudioToDb(audio);
        NetworkManager.getInstance().deletePlayback(getApplicationContext(), user, audio.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestPlayback.ResponsePlaybackDelete>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestPlayback.ResponsePlaybackDelete responsePlaybackDelete) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void saveAudioToDb(final Audio audio) {
        // The single audio is wrapped in a list for RealmHelper.save. Success broadcasts
        // ACTION_LIBRARY_UPDATED with the audio id; failures are only logged.
        List<Audio> audios = new ArrayList<Audio>();
        audios.add(audio);
        RealmHelper realmHelper = new RealmHelper();

        if (getApplicationContext() != null) {
            realmHelper.save(audios)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean response) {
                            final Intent intent = new Intent(ACTION_LIBRARY_UPDATED);
                            intent.putExtra("audioId", audio.getId());
                            Util.sendBroadcast(MusicService.this, intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ExceptionLogger.log(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public void sendProgress(Audio audio, int progress) {
        // Nothing is sent without audio. The duration comes from the audio's own data, not the
        // player, while position is whatever the caller passes.
        if (audio != null) {
            Intent intent = new Intent();
            intent.setAction(MusicService.ACTION_PLAYER_PROGRESS);
            intent.putExtra("duration", (int) audio.getDuration());
            intent.putExtra("position", progress);
            try {
                intent.putExtra("audio", audio.toJSON().toString());
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
            Util.sendBroadcast(this, intent);
        }
    }

    /**
     * Maps media session transport controls onto the service's methods; the custom action names
     * match those added in updateMediaSessionPlaybackState.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            super.onPlay();
            playPlayer();
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            if(action.equals(ACTION_REWIND)){
                rewind();
            }else if(action.equals(ACTION_FORWARD)){
                forward();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            pausePlayer();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            forward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
            rewind();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // toIntExact throws ArithmeticException for a position beyond int range instead of
            // wrapping it.
            seek(Math.toIntExact(pos));
        }
    }
}
