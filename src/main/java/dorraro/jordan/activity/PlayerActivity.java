/*
 * Runs a sliding-panel audio player on top of an activity: a collapsed mini player and an expanded
 * main player both show the playback state of one bound MusicService. onCreate looks up the views,
 * adds the crossfade, registers two broadcast receivers and then binds and starts the service. The
 * binding callback stores the service and either shows its current audio or hides the panel and
 * releases the player. Service broadcasts drive the progress bars, buffering spinners and
 * play/pause icons, while play/pause, seek, forward and rewind go back to the service directly or
 * by broadcast. The seek listener and updateProgress share isSeekBarLock, so incoming progress
 * does not fight a drag.
 */
package dorraro.jordan.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import dorraro.jordan.R;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.teaching.TeachingFragment;
import dorraro.jordan.teaching.TeachingPresenter;
import dorraro.jordan.ui.SlidingUpPanel;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;
import dorraro.jordan.util.Util;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Subclasses pass the layout through onCreate(Bundle, int), and that layout must contain
 * sliding_layout, mini_player and player_details with the child ids read in init, or the lookups
 * return null and later view calls fail.
 */
public class PlayerActivity extends BaseActivity {
    /**
     * Also serves as a guard: once set, startService has already bound and started the service, so
     * later calls do nothing.
     */
    private Intent serviceIntent = null;
    private ServiceConnection serviceConnection;

    /**
     * Set to true only when onServiceConnected runs; ACTION_START_PLAY checks it before handing
     * audio to the service.
     */
    private boolean serviceBound = false;
    /**
     * True while the user's finger is on the main seek bar; updateProgress then leaves the seek
     * bar and the time labels alone unless forced.
     */
    private boolean isSeekBarLock = false;

    private SlidingUpPanelLayout slidingPlayer;
    /**
     * Stays null until the binding connects, which is why every user action checks it before use.
     */
    private MusicService musicService;
    private View miniPlayer;
    private View mainPlayer;
    private ImageView miniPlayPause;
    private ProgressBar miniProgress;
    private TextView miniTitle;
    private ImageView miniThumbnail;
    private ImageView miniExpand;
    public PublishSubject<Boolean> miniPlayerVisibility = PublishSubject.create();
    private ProgressBar miniBufferProgress;

    //Main Player
    private TextView mainPosition;
    private TextView mainTitle;
    private ImageView mainThumbnail;
    private SeekBar mainSeekProgress;
    private TextView mainTotalTime;
    private ImageView mainRewind;
    private ImageView mainPlayPause;
    private ImageView mainFastForward;
    private View mainBufferProgress;
    private View mainBufferProgressBg;
    private ImageView mainTeachingSelector;

    @Override
    public void onCreate(Bundle savedInstanceState, int layout) {
        // init must run before setFadeEffect and before any receiver fires, because both use the
        // views it looks up.
        super.onCreate(savedInstanceState, layout);
        setContentView(layout);
        realmHelper = new RealmHelper();

        init();
        setFadeEffect();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicService.ACTION_START_PLAY);
        intentFilter.addAction(MusicService.ACTION_PLAY);
        intentFilter.addAction(MusicService.ACTION_PAUSE);
        intentFilter.addAction(MusicService.ACTION_PLAYER_PROGRESS);
        intentFilter.addAction(MusicService.ACTION_PLAYER_UI_UPDATE);
        intentFilter.addAction(MusicService.ACTION_PLAY_TOGGLE);
        // Both receivers are registered here and unregistered in onDestroy.
        registerBroadCastReceiver(playerUpdateReceiver, intentFilter);

        IntentFilter bufferIntentFilter = new IntentFilter();
        bufferIntentFilter.addAction(MusicService.ACTION_PLAYER_BUFFER_PROGRESS);
        bufferIntentFilter.addAction(MusicService.ACTION_PLAYER_BUFFER_START);
        bufferIntentFilter.addAction(MusicService.ACTION_PLAYER_BUFFER_END);
        registerBroadCastReceiver(bufferReceiver, bufferIntentFilter);


        // Asks for the phone-state permission only when it is missing; binding goes ahead at once
        // without waiting for the answer.
        if (!isPhoneStatePermissionGranted()) {
            checkPhoneStatePermission();
        }

        startService();

    }

    /**
     * Binds and unbinds through the application context, and unbindService must receive the same
     * connection object, which is why the connection is kept in serviceConnection.
     */
    public void startService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, MusicService.class);
            getApplicationContext().bindService(serviceIntent, serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    L.d("Service is connected");
                    MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                    //get service
                    musicService = binder.getService();
                    serviceBound = true;
                    L.d("isPlaying :" + musicService.isPlaying() + " isPlayingOffline :" + musicService.isPlayingOffline() + " isStoragePermission :" + isStoragePermissionGranted());
                    // After a rebind, a track that is still playing brings the collapsed mini
                    // player back; a paused or absent track hides the panel and releases the
                    // service's player instead.
                    if (musicService.getAudio() != null && musicService.isPlaying()) {
                        updateUI(musicService.getAudio());
                    } else {
                        hideMiniPlayer();
                        musicService.release();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    L.d("");
                }
            }, Context.BIND_AUTO_CREATE);
            // This one-argument call is Context.startService, not this method, so the service is
            // also started as well as bound.
            startService(serviceIntent);
        }
    }

    /**
     * Children are looked up inside their own container because both players reuse ids such as
     * thumbnail and buffer_progress; the panel starts hidden until an audio is shown.
     */
    public void init() {
        slidingPlayer = findViewById(R.id.sliding_layout);
        slidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPlayer.setDragView(R.id.drag_parent);
        //Mini player
        miniPlayer = findViewById(R.id.mini_player);
        mainPlayer = findViewById(R.id.player_details);
        miniPlayPause = miniPlayer.findViewById(R.id.play_circle);
        miniTitle = miniPlayer.findViewById(R.id.audio_title);
        miniProgress = miniPlayer.findViewById(R.id.player_progress);
        miniThumbnail = miniPlayer.findViewById(R.id.thumbnail);
        miniExpand = miniPlayer.findViewById(R.id.expand);
        miniBufferProgress = miniPlayer.findViewById(R.id.buffer_progress);


        //Main player
        mainTitle = mainPlayer.findViewById(R.id.title);
        mainThumbnail = mainPlayer.findViewById(R.id.thumbnail);
        mainSeekProgress = mainPlayer.findViewById(R.id.seekBar);
        mainPosition = mainPlayer.findViewById(R.id.position);
        mainTotalTime = mainPlayer.findViewById(R.id.total_time);
        mainRewind = mainPlayer.findViewById(R.id.rewind);
        mainPlayPause = mainPlayer.findViewById(R.id.play);
        mainFastForward = mainPlayer.findViewById(R.id.forward);
        mainBufferProgress = mainPlayer.findViewById(R.id.buffer_progress);
        mainBufferProgressBg = mainPlayer.findViewById(R.id.buffer_progress_bg);
        mainTeachingSelector = mainPlayer.findViewById(R.id.teaching_selector);
    }

    @Override
    protected void onDestroy() {
        Util.unregisterSafe(this, playerUpdateReceiver);
        Util.unregisterSafe(this, bufferReceiver);
        // The connection holds this activity, so it is dropped with it; the started service plays on.
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player and does normal back handling only when the
        // panel is collapsed or hidden.
        if (slidingPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPlayer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    public void setFadeEffect() {
        slidingPlayer.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The offset runs from 0 when collapsed to 1 when expanded, so at 0.25 the mini
                // player has alpha 0.75 and the main player 0.25; offsets of 0 or below leave both
                // alphas unchanged.
                if (slideOffset > 0) {
                    miniPlayer.setAlpha(1 - slideOffset);
                    mainPlayer.setAlpha(slideOffset);
                }
                if (slideOffset == 1) {
                    Analytics.openFullPlayerView(PlayerActivity.this);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
    }


    /**
     * Dispatches on the intent action; the outer catch logs any failure, so a malformed broadcast
     * is logged instead of being thrown out of onReceive.
     */
    private BroadcastReceiver playerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                L.d("intent :%s", intent.getAction());
                // Start-play carries the audio as JSON in the "audio" extra; the UI is built and
                // any saved position is shown before the service prepares the track.
                if (intent.getAction().equals(MusicService.ACTION_START_PLAY)) {
                    if (intent.hasExtra("audio")) {
                        String audioJson = intent.getExtras().getString("audio");
                        try {
                            Audio audio = Audio.fromJson(audioJson);
                            updateUI(audio);
                            if (audio.getPlayback() != null) {
                                int totalTime = (int) audio.getDuration();
                                // The saved playback seconds are scaled to milliseconds.
                                int pCurrent = (int) audio.getPlayback().getPlaybackSeconds() * 1000;
                                updateProgress(pCurrent, totalTime);
                            }
                            // Without a binding the audio is not handed to the service, though the
                            // UI above has already been updated.
                            if (serviceBound) {
                                if (getApp().isAudioExistsOffline(audio)) {
                                    Thread.sleep(100);
                                }
                                musicService.setAudio(audio);
                                musicService.prepare();
                            } else {
                                L.d("Service is not bound yet");
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }

                } else if (intent.getAction().equals(MusicService.ACTION_PLAYER_PROGRESS)) {
                    // Both extras default to 0 when they are missing.
                    int currentTime = intent.getIntExtra("position", 0);
                    int totalTime = intent.getIntExtra("duration", 0);
                    updateProgress(currentTime, totalTime);
                } else if (intent.getAction().equals(MusicService.ACTION_PLAYER_UI_UPDATE)) {
                    updatePlayPauseButton();
                } else if (intent.getAction().equals(MusicService.ACTION_PLAY_TOGGLE)) {
                    if (intent.hasExtra("audio")) {
                        String audioJson = intent.getExtras().getString("audio");
                        try {
                            Audio audio = Audio.fromJson(audioJson);
                            updateUI(audio);
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    };

    /**
     * Buffer start swaps the mini player's expand icon for a spinner and shows the main spinner
     * with its background; buffer end reverses each of those changes.
     */
    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MusicService.ACTION_PLAYER_BUFFER_PROGRESS)) {
                // Defaults to 0 when the extra is missing, which updateSecondaryProgress turns
                // into an empty buffer bar.
                int percentage = intent.getIntExtra("percent", 0);
                updateSecondaryProgress(percentage);
            } else if (intent.getAction().equals(MusicService.ACTION_PLAYER_BUFFER_START)) {
                L.d("Buffering start.");
                miniBufferProgress.setVisibility(View.VISIBLE);
                miniExpand.setVisibility(View.GONE);
                mainBufferProgress.setVisibility(View.VISIBLE);
                mainBufferProgressBg.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(MusicService.ACTION_PLAYER_BUFFER_END)) {
                L.d("Buffering end.");
                miniBufferProgress.setVisibility(View.GONE);
                miniExpand.setVisibility(View.VISIBLE);
                mainBufferProgress.setVisibility(View.GONE);
                mainBufferProgressBg.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Rebinds every player view and listener to the given audio, and a null audio is ignored. The
     * listeners capture this audio, so seek analytics report its name and duration until the next
     * call replaces them.
     */
    public void updateUI(final Audio audio) {
        L.d("");
        if (audio == null) {
            L.d("Audio is null");
            return;
        }
        L.d("Show mini player");
        //Update mini player
        getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        updatePlayPauseButton();
        miniTitle.setText(audio.getName());
        Glide.with(this)
                .load(audio.getAlbumArtSmall())
                .into(miniThumbnail);
        Glide.with(this)
                .load(audio.getAlbumArtLarge())
                .into(mainThumbnail);
        //Update main player
        mainTitle.setText(audio.getName());
        // The right-hand label starts at the full duration, and updateProgress later replaces it
        // with the remaining time.
        mainTotalTime.setText(Util.fromMilliseconds(audio.getDuration()));
        mainPosition.setText("00:00");
        miniPlayPause.setOnClickListener(playPauseListener);
        mainPlayPause.setOnClickListener(playPauseListener);
        mainSeekProgress.setProgress(0);
        mainSeekProgress.setMax((int) audio.getDuration());
        miniProgress.setMax((int) audio.getDuration());
        // While dragging, the labels follow the thumb through a forced updateProgress, and the
        // lock keeps progress broadcasts from moving it; the service only seeks once, on release,
        // to the final position.
        mainSeekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Analytics.audioSeek(PlayerActivity.this, audio.getName(), progress, (int) audio.getDuration());
                    updateProgress(progress, (int) audio.getDuration(), true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarLock = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekBarLock = false;
                if (musicService != null) {
                    musicService.seek(mainSeekProgress.getProgress());
                }
            }
        });
        mainFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    musicService.forward();
                }
            }
        });
        mainRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    musicService.rewind();
                }
            }
        });

        // The teaching selector gets its touch handler only when the panel is the SlidingUpPanel
        // subclass; a plain layout gets none.
        if (slidingPlayer instanceof SlidingUpPanel) {
            ((SlidingUpPanel) slidingPlayer).addTouchIntercept(mainTeachingSelector, () -> {
                openTeachingForPlayingAudio(audio);
            });
        }
    }

    /**
     * Reads the top back-stack entry. TeachingFragment reinitialises the existing instance with
     * the audio, NoteDetailsFragment is popped so a teaching screen under it can be reinitialised,
     * and LibraryFragment pushes a new TeachingFragment keyed by its unique id; other names or an
     * empty stack change no fragment.
     */
    private void openTeachingForPlayingAudio(Audio audio) {
        if (getSlidingPlayer().getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            return;
        }
        int totalFragment = getSupportFragmentManager().getBackStackEntryCount();
        if (totalFragment > 0) {
            FragmentManager.BackStackEntry lastEntry = getSupportFragmentManager().getBackStackEntryAt(totalFragment - 1);
            if (lastEntry.getName().equals("TeachingFragment")) {
                TeachingFragment teachingFragment = TeachingFragment.getInstance();
                if (teachingFragment != null) {
                    teachingFragment.fullInit(audio);
                }
            } else if (lastEntry.getName().equals("NoteDetailsFragment")) {
                getSupportFragmentManager().popBackStackImmediate();
                totalFragment = getSupportFragmentManager().getBackStackEntryCount();
                if (getSupportFragmentManager().getBackStackEntryAt(totalFragment - 1).getName().equals("TeachingFragment")) {
                    TeachingFragment teachingFragment = TeachingFragment.getInstance();
                    if (teachingFragment != null) {
                        teachingFragment.fullInit(audio);
                    }
                }
            } else if (lastEntry.getName().equals("LibraryFragment")) {
                TeachingPresenter teachingPresenter = new TeachingPresenter();
                TeachingFragment teachingFragment = TeachingFragment.getNewInstance(teachingPresenter, audio);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, teachingFragment).addToBackStack(teachingFragment.getUniqueId()).commit();
            }
        }
        // The collapse is posted 100 ms later through a Handler on the current thread's looper,
        // and it also runs when no fragment was changed.
        new Handler().postDelayed(() -> {
            if (getSlidingPlayer() != null) {
                getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }, 100);
    }

    /**
     * Does nothing until the service is bound.
     */
    public void updatePlayPauseButton() {
        if (musicService != null) {
            updatePlayPauseButton(musicService.isPlaying());
        }
    }

    public void updatePlayPauseButton(boolean isPlaying) {
        if (isPlaying) {
            mainPlayPause.setImageResource(R.drawable.ic_pause_3x);
            miniPlayPause.setImageResource(R.drawable.ic_pause_3x);

        } else {
            mainPlayPause.setImageResource(R.drawable.ic_play_3x);
            miniPlayPause.setImageResource(R.drawable.ic_play_3x);

        }
    }

    /**
     * Turns the buffer percentage into the seek bar's units: a duration of 200000 at 25 percent
     * gives 50000. Offline playback has no buffering, so the secondary bar is cleared.
     */
    public void updateSecondaryProgress(int percentage) {
        if (musicService != null && !musicService.isPlayingOffline()) {
            mainSeekProgress.setSecondaryProgressTintList(ColorStateList.valueOf(Color.WHITE));
            int secondaryProgress = (int) ((musicService.getDuration() * percentage) / 100);
            mainSeekProgress.setSecondaryProgress(secondaryProgress);
        } else {
            mainSeekProgress.setSecondaryProgress(0);
        }
    }

    public void updateProgress(int currentTime, int totalTime) {
        updateProgress(currentTime, totalTime, false);
    }

    /**
     * The mini bar always follows playback. While a drag holds the lock, the seek bar stays put
     * and only a forced call updates the labels. The right label shows remaining time: total
     * 180000 with current 60000 gives 120000.
     */
    public void updateProgress(int currentTime, int totalTime, boolean forceUpdate) {
        miniProgress.setMax(totalTime);
        int reverseTime = totalTime - currentTime;
        if (forceUpdate || !isSeekBarLock) {
            setTimeText(mainPosition, currentTime);
            setTimeText(mainTotalTime, reverseTime);
        }

        if (!isSeekBarLock) {
            mainSeekProgress.setMax(totalTime);
            if (musicService != null && musicService.isPlayingOffline()) {
                mainSeekProgress.setSecondaryProgress(0);
            }
            mainSeekProgress.setProgress(currentTime);
        }
        miniProgress.setProgress(currentTime);
    }

    /**
     * Splits milliseconds into hours mod 24, minutes mod 60 and seconds mod 60, so 3725000 gives
     * 1, 2 and 5 before formatting.
     */
    protected void setTimeText(TextView textView, int timeInMilli) {
        textView.setText(Util.formatSliderTime((int) TimeUnit.MILLISECONDS.toHours(timeInMilli) % 24,
                (int) TimeUnit.MILLISECONDS.toMinutes(timeInMilli) % 60,
                (int) TimeUnit.MILLISECONDS.toSeconds(timeInMilli) % 60));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getMusicService() != null && slidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED && slidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        miniPlayer.setAlpha(1);
        mainPlayer.setAlpha(0);
    }

    /**
     * Hides the whole panel, the main player included, not just the mini bar.
     */
    public void hideMiniPlayer() {
        if (getSlidingPlayer().getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Only collapses the panel into view when the service is bound and actually playing.
     */
    public void showMiniPlayer() {
        if (getMusicService() != null && getMusicService().isPlaying()
                && slidingPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Flips the icons at once from the current state, then broadcasts the play or pause request
     * with the current audio on a worker thread. The action is chosen again there from isPlaying,
     * so a playing track is sent ACTION_PAUSE.
     */
    protected View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (musicService == null) {
                return;
            }

            if (musicService == null || musicService.isPlaying()) {
                updatePlayPauseButton(false);
            } else {
                updatePlayPauseButton(true);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts as ACTION_PLAY, but the branch below always sets the final action; if
                    // the JSON fails the error is logged and the intent goes out without the audio
                    // extra.
                    Intent intent = new Intent(MusicService.ACTION_PLAY);
                    try {
                        intent.putExtra("audio", musicService.getAudio().toJSON().toString());
                    } catch (Exception e) {
                        ExceptionLogger.log(e);
                    }
                    if (musicService != null && !musicService.isPlaying()) {
                        intent.setAction(MusicService.ACTION_PLAY);
                    } else {
                        intent.setAction(MusicService.ACTION_PAUSE);
                    }
                    sendBroadcast(intent);
                }
            }).start();

        }
    };

    /**
     * Hides the panel before releasing the service's player, and the service call is skipped while
     * unbound.
     */
    public void release() {
        getSlidingPlayer().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (getMusicService() != null) {
            getMusicService().release();
        }

    }

    public MusicService getMusicService() {
        return musicService;
    }

    public SlidingUpPanelLayout getSlidingPlayer() {
        return slidingPlayer;
    }
}
