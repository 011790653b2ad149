/*
 * Binds the teaching detail screen's widgets to an Audio and forwards user actions to the host
 * TeachingView. init must run first: it looks up the widgets, fills in the audio details, sets the
 * play/pause icon and progress from the MusicService or the saved playback, and registers the
 * click, switch and app-bar listeners. Playback requests are sent as broadcast Intents carrying
 * the audio's JSON in an "audio" extra. The host then drives the rest: notes are added to a
 * LinearLayout without duplicates, the offline section moves through its download states, and
 * padding follows the mini player. onDestroy detaches the listeners and drops the view, and the
 * null checks in the listeners turn late callbacks into no-ops.
 */
package dorraro.jordan.teaching;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dorraro.jordan.R;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.Note;
import dorraro.jordan.model.Playback;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to communicate with view on data change
 */
public class TeachingViewModel {

    /**
     * Found in init; until then it is null, so updateProgress calls are ignored.
     */
    private ProgressBar playbackProgress;
    private ImageView ivThumbnail;
    private FloatingActionButton playFab;
    /**
     * Set only through setPlayMenuIcon; updatePlayPause and offsetListener check it for null
     * because it may arrive after init.
     */
    private MenuItem playMenuItem;
    /**
     * Set through setToolbar; offsetListener changes nothing until both the toolbar and the menu
     * item are set.
     */
    private Toolbar toolbar;
    private TextView tvOfflineTitle;
    private TextView tvOfflineDesc;
    private ProgressBar downloadingProgress;
    private Switch offlineSwitch;
    private ImageView sortNoteBtn;

    /**
     * Notes already rendered in notesLayout; addNotes checks it with contains, so notes equal to
     * one shown before are skipped.
     */
    private ArrayList<Note> notes = new ArrayList<>();
    private LinearLayout notesLayout;
    private LinearLayout emptyLayout;
    /**
     * Records whether the bottom padding is applied, so setMiniPlayerVisibility changes padding
     * only when the state flips.
     */
    private boolean isNotesHavePadding = false;

    /**
     * Becomes null in onDestroy, which is what the listeners' null checks guard against.
     */
    protected TeachingContract.TeachingView view;

    /**
     * @param view the host view that this View Model should communicate with.
     */
    TeachingViewModel(TeachingContract.TeachingView view) {
        this.view = view;
    }

    /**
     * Forwards the switch state to the view; it is detached whenever the code itself sets the
     * switch, so only the user's toggles reach switchToggled.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (null == view) {
                return;
            }
            view.switchToggled(offlineSwitch.isChecked());
        }
    };

    public void init(Audio audio, String transitionName) {

        // Cleared before anything else so that notes shown by an earlier init are not skipped as
        // duplicates by addNotes.
        notes.clear(); //prevent duplicate audio
        if (null == view)
            return;
        TextView duration = view.getView().findViewById(R.id.duration_value);
        TextView recorded = view.getView().findViewById(R.id.recorded_value);
        TextView speaker = view.getView().findViewById(R.id.speaker_value);
        TextView location = view.getView().findViewById(R.id.location_value);
        TextView title = view.getView().findViewById(R.id.title);
        // Gives the title the name used for the shared-element transition into this screen.
        title.setTransitionName(transitionName);
        tvOfflineTitle = view.getView().findViewById(R.id.offline_title);
        tvOfflineDesc = view.getView().findViewById(R.id.offline_desc);
        downloadingProgress = view.getView().findViewById(R.id.download_progress);
        offlineSwitch = view.getView().findViewById(R.id.offline_switch);

        // Needs offlineSwitch and the offline text views found just above, so it must stay after
        // those lookups.
        updateOfflineSwitch(audio);
        TextView addNoteBtn;
        sortNoteBtn = view.getView().findViewById(R.id.sortNoteBtn);
        notesLayout = view.getView().findViewById(R.id.noteslLayout);
        emptyLayout = view.getView().findViewById(R.id.emptyNotes);

        sortNoteBtn.setOnClickListener(v -> {
            showSortDialog(view.getView().getContext());
        });

        addNoteBtn = view.getView().findViewById(R.id.addNoteBtn);
        addNoteBtn.setOnClickListener(v -> {
            view.addNoteClick();
        });

        AppBarLayout appBarLayout = view.getView().findViewById(R.id.appbar);
        // Registered here and removed in onDestroy.
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        playFab = view.getView().findViewById(R.id.fab);
        playFab.setOnClickListener(v -> {
            onFabButtonClick();
        });

        ivThumbnail = view.getView().findViewById(R.id.thumbnail);

        playbackProgress = view.getView().findViewById(R.id.progress);
        // Reset first so that, when no branch below applies, the bar shows 0 rather than a
        // previous value.
        playbackProgress.setProgress(0);

        // Three cases: the service is playing this audio (pause icon and live position), a saved
        // playback exists (its seconds times 1000, so 90 becomes 90000), or neither (progress
        // stays 0); in each case the max is audio.getDuration().
        if (view.getBaseActivity().getMusicService() != null) {
            MusicService musicService = view.getBaseActivity().getMusicService();
            if (musicService.getAudio() != null && musicService.getAudio().equals(view.getAudio())
                    && musicService.isPlaying()) {
                updatePlayPause(true);
                updateProgress(musicService.getPosition(), (int) audio.getDuration());
            } else if (audio.getPlayback() != null) {
                updateProgress((int) audio.getPlayback().getPlaybackSeconds() * 1000,
                        (int) audio.getDuration());
            }
        } else if (audio.getPlayback() != null) {
            updateProgress((int) audio.getPlayback().getPlaybackSeconds() * 1000,
                    (int) audio.getDuration());
        }

        if (audio == null) {
            return;
        }
        duration.setText(audio.getDisplayTime());
        // Formats the recording date with a two-digit day, full month name and four-digit year.
        recorded.setText(Util.getDateTime(audio.getDateRecorded().getTime(), "dd MMMM yyyy"));
        speaker.setText(audio.getSpeaker().getDisplayName());
        location.setText(audio.getLocation().getName());
        title.setText(audio.getName());

        // Glide loads the large album art as a Bitmap; onLoadCleared does nothing, so the last
        // bitmap stays on the thumbnail.
        Glide.with(view.getBaseActivity())
                .asBitmap()
                .load(audio.getAlbumArtLarge())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivThumbnail.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Show dialog with available sort options
     *
     * @param context the context of dialog
     */
    private void showSortDialog(Context context) {
        // In this dialog, "activated" marks which field is chosen (timestamp or date) and
        // "checked" marks ascending versus descending on that field.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.note_filter, null, false);
        builder.setView(v);
        builder.setTitle(context.getString(R.string.sort_note_by));
        builder.setCancelable(true);

        CheckBox timestampCB = v.findViewById(R.id.sortByTimestamp);
        CheckBox dateCB = v.findViewById(R.id.sortByDate);

        PrefsDataStore dataStore = PrefsDataStore.getInstance(context);

        //set default UI
        switch (dataStore.getNoteSortType()) {
            // Each stored sort type maps to activated = field and checked = ascending; the
            // inactive box keeps its layout default check state.
            case BY_TIMESTAMP_ASC:
                timestampCB.setActivated(true);
                dateCB.setActivated(false);
                timestampCB.setChecked(true);
                break;
            case BY_TIMESTAMP_DESC:
                timestampCB.setActivated(true);
                dateCB.setActivated(false);
                timestampCB.setChecked(false);
                break;
            case BY_DATE_ASC:
                timestampCB.setActivated(false);
                dateCB.setActivated(true);
                dateCB.setChecked(true);
                break;
            case BY_DATE_DESC:
                timestampCB.setActivated(false);
                dateCB.setActivated(true);
                dateCB.setChecked(false);
                break;
        }

        // A click also flips the box's checked state, so the first click on the inactive box both
        // selects that field and toggles its direction.
        timestampCB.setOnClickListener(v1 -> {
            dateCB.setActivated(false);
            timestampCB.setActivated(true);
        });

        dateCB.setOnClickListener(v1 -> {
            timestampCB.setActivated(false);
            dateCB.setActivated(true);
        });

        // For example, with timestamp activated and unchecked the result is BY_TIMESTAMP_DESC; it
        // is stored and onSortUpdated is called only if it differs from the saved type, so picking
        // the same order does nothing.
        builder.setPositiveButton(R.string.sort, (dialog, which) -> {

            Note.SortType sortType;
            if (timestampCB.isActivated()) {
                if (timestampCB.isChecked())
                    sortType = Note.SortType.BY_TIMESTAMP_ASC;
                else
                    sortType = Note.SortType.BY_TIMESTAMP_DESC;
            } else {//sorted by date
                if (dateCB.isChecked())
                    sortType = Note.SortType.BY_DATE_ASC;
                else
                    sortType = Note.SortType.BY_DATE_DESC;
            }

            if (sortType != dataStore.getNoteSortType()) {
                dataStore.putNoteSortType(sortType);
                view.onSortUpdated();
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    public void onFabButtonClick() {
        Intent front = new Intent();
        try {
            // Sends ACTION_PAUSE only when the service holds an equal audio that is playing, and
            // ACTION_START_PLAY otherwise; any exception while building or sending the intent is
            // logged and nothing more happens.
            if (view.getAudio() != null) {
                //pause if this audio is currently playing, otherwise start playing it
                if (view.getBaseActivity().getMusicService().getAudio() != null &&
                        view.getBaseActivity().getMusicService().getAudio()
                                .equals(view.getAudio()) &&
                        view.getBaseActivity().getMusicService().isPlaying()) {
                    front.setAction(MusicService.ACTION_PAUSE);
                } else {
                    front.setAction(MusicService.ACTION_START_PLAY);
                }
                front.putExtra("audio", view.getAudio().toJSON().toString());
                view.getBaseActivity().sendBroadcast(front);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Check if current audio is available offline and update UI respectively
     *
     * @param audio the audio to check
     */
    protected void updateOfflineSwitch(Audio audio) {

        // Detached so the programmatic setChecked below does not call view.switchToggled.
        offlineSwitch.setOnCheckedChangeListener(null);

        // The app decides from the audio whether a stored copy exists; the switch and the offline
        // text are set to match.
        if (view.getApp().isAudioExistsOffline(audio)) {
            offlineSwitch.setChecked(true);
            setAvailableOffline();
        } else {
            offlineSwitch.setChecked(false);
            setNotAvailableOffline();
        }

        offlineSwitch.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Set the switch to certain state
     *
     * @param active on or off
     */
    void setOfflineSwitch(boolean active) {
        // Detached as in updateOfflineSwitch, so only the user's toggles start or remove a download.
        offlineSwitch.setOnCheckedChangeListener(null);
        offlineSwitch.setChecked(active);
        offlineSwitch.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Set the fab to visible
     */
    void setFabVisible() {
        playFab.setVisibility(View.VISIBLE);
    }

    /**
     * Update playPause fab button and related menu item in Toolbar
     *
     * @param isPlaying state whether currently is playback
     */
    void updatePlayPause(boolean isPlaying) {
        // Does nothing before init has found the fab; the menu icon changes only once
        // setPlayMenuIcon has supplied it.
        if (playFab != null) {
            if (isPlaying) {
                playFab.setImageResource(R.drawable.ic_pause_margin_45percent);
                if (playMenuItem != null)
                    playMenuItem.setIcon(R.drawable.ic_pause_small);
            } else {
                playFab.setImageResource(R.drawable.ic_play_margin_45percent);
                if (playMenuItem != null)
                    playMenuItem.setIcon(R.drawable.ic_play_small);
            }
        }
    }

    /**
     * Update the displayed progress of current audio
     *
     * @param position the current position in playback
     * @param duration the total duration of playback
     */
    void updateProgress(int position, int duration) {
        if (playbackProgress != null) {
            // Max is set before progress because ProgressBar clamps progress to the current max;
            // with an old max of 100, a position of 90000 would otherwise be cut to 100.
            playbackProgress.setMax(duration);
            playbackProgress.setProgress(position);
        }
    }

    /**
     * Empties both the tracking list and the layout, so the same notes can be added again in a new
     * order; the empty-state views are left unchanged.
     */
    void clearNotes() {
        notes.clear();
        notesLayout.removeAllViews();
    }

    /**
     * Add notes to linear layout
     *
     * @param newNotes notes to add
     */
    void addNotes(List<Note> newNotes) {
        // An empty list shows the empty layout again only when no note is left.
        if (!newNotes.isEmpty()) {
            //hide empty layout
            emptyLayout.setVisibility(View.GONE);
            // The sort button is shown only while there are notes to sort.
            sortNoteBtn.setVisibility(View.VISIBLE);
        } else if (notes.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            sortNoteBtn.setVisibility(View.GONE);
        }
        LayoutInflater inflater = LayoutInflater.from(view.getBaseActivity());

        for (Note note : newNotes) {

            // New notes are appended after the existing views in list order, so showing a
            // different order needs clearNotes first.
            if (!notes.contains(note)) {
                notes.add(note);

                //add note item
                View v = inflater.inflate(R.layout.note_item, null, false);
                TextView noteText = v.findViewById(R.id.noteText);
                noteText.setText(note.getNote());

                // A note with empty text shows the dotString resource instead of a blank line.
                if (note.getNote().isEmpty()) {
                    //if the note is empty, just display the indication of no note
                    noteText.setText(view.getView().getContext().getString(R.string.dotString));

                }


                //set time
                TextView time = v.findViewById(R.id.noteTime);

                // formatElapsedTime turns seconds into MM:SS or H:MM:SS; 125 gives "02:05".
                time.setText(DateUtils.formatElapsedTime(note.getPlaybackSeconds()));

                /*
                 * When time is clicked, the audio will go to required timestamp
                 */
                time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent front = new Intent();
                        try {
                            if (view.getAudio() != null) {
                                // The audio's Playback is created if missing (with the current
                                // user's id and the audio id) and changed in place on
                                // view.getAudio(), so the START_PLAY broadcast carries the note's
                                // seconds as the start position.
                                Playback playback = view.getAudio().getPlayback();
                                if (playback == null) {
                                    playback = new Playback();
                                    playback.setUserId(PrefsDataStore.getInstance(view.getBaseActivity())
                                            .getUser().getId());
                                    playback.setTeachingId(view.getAudio().getId());
                                }
                                playback.setPlaybackSeconds(note.getPlaybackSeconds());
                                view.getAudio().setPlayback(playback);

                                front.setAction(MusicService.ACTION_START_PLAY);
                                front.putExtra("audio", view.getAudio().toJSON().toString());
                                view.getBaseActivity().sendBroadcast(front);
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }
                });

                //set date
                TextView date = v.findViewById(R.id.dateText);
                // A 12-hour time with its AM/PM marker, e.g. "02:05 PM".
                date.setText(String.format("%s at %s",
                        Util.getDateTime(note.getUpdated().getTime(), "dd MMMM, yyyy"),
                        Util.getDateTime(note.getUpdated().getTime(), "hh:mm a")));

                //make note text completely clickable instead of partly
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.onNoteClick(note);
                    }
                });

                // Appended below the notes already shown.
                notesLayout.addView(v);
            }
        }
        L.d(notesLayout.getChildCount() + "");
    }

    /**
     * Set to preparing state, when the audio is being added to download queue.
     */
    void setPreparing() {
        // The offline section has four states (preparing, downloading, available, not available);
        // each setter sets the title, and the description and the download bar are shown or hidden
        // to fit.
        tvOfflineTitle.setText(R.string.preparing);
        tvOfflineDesc.setText(R.string.preparing_desc);
        tvOfflineDesc.setVisibility(View.VISIBLE);
        downloadingProgress.setVisibility(View.GONE);
    }

    /**
     * Set downloading UI state to given value
     *
     * @param progress of downloading progress
     */
    void setDownloading(int progress) {
        tvOfflineTitle.setText(R.string.downloading);
        tvOfflineDesc.setVisibility(View.GONE);
        downloadingProgress.setVisibility(View.VISIBLE);
        // With a max of 100, progress is read as a percentage from 0 to 100.
        downloadingProgress.setMax(100);
        downloadingProgress.setProgress(progress);
    }

    /**
     * Set to available offline UI state
     */
    void setAvailableOffline() {
        tvOfflineTitle.setText(R.string.available_offline);
        tvOfflineDesc.setText(R.string.available_offline_desc);
        tvOfflineDesc.setVisibility(View.VISIBLE);
        downloadingProgress.setVisibility(View.GONE);
    }

    /**
     * Set to not available offline UI state
     */
    void setNotAvailableOffline() {
        tvOfflineTitle.setText(R.string.download);
        tvOfflineDesc.setText(R.string.download_desc);
        tvOfflineDesc.setVisibility(View.VISIBLE);
        downloadingProgress.setVisibility(View.GONE);
    }

    /**
     * Add padding to notes layout, so that it can scroll to where the notes present
     * when the MiniPlayer view is showing.
     *
     * @param isShowing whether the miniPlayer is showing or not
     */
    public void setMiniPlayerVisibility(Boolean isShowing) {

        if (isShowing) {
            if (!isNotesHavePadding) {
                isNotesHavePadding = true;
                DisplayMetrics metrics = view.getBaseActivity().getResources().getDisplayMetrics();
                // The padding is converted from dp to pixels by screen density; at density 2.0 it
                // is 120 px, and only the bottom edge gets it.
                int padding = (int) (60 * metrics.density); //60dp converted to px
                notesLayout.setPadding(0, 0, 0, padding);
            }
        } else if (isNotesHavePadding) {
            isNotesHavePadding = false;
            notesLayout.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Ties the play menu item of the toolbar to this View-Model
     *
     * @param menuItem the play menu item
     */
    public void setPlayMenuIcon(MenuItem menuItem) {

        // The icon is matched to the current playback as soon as the item is attached, since
        // earlier updatePlayPause calls could not reach it.
        this.playMenuItem = menuItem;

        MusicService musicService = view.getBaseActivity().getMusicService();
        if (musicService != null && musicService.getAudio() != null
                && musicService.getAudio()
                .equals(view.getAudio())
                && musicService.isPlaying()) {
            updatePlayPause(true);
        } else {
            updatePlayPause(false);
        }

    }

    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (null == view) {
                return;
            }

            //scroll range minus 30dp converted to px
            DisplayMetrics metrics = view.getBaseActivity().getResources().getDisplayMetrics();
            int dpStandard = 30;
            // The threshold is the total scroll range minus 30dp in pixels; with a 600 px range at
            // density 3 it is 600 - 90 = 510, so the menu item and title appear once the app bar
            // has scrolled at least 510 px.
            int diff = (int) (appBarLayout.getTotalScrollRange() - metrics.density * dpStandard);

            if (playMenuItem != null && toolbar != null) {
                if (Math.abs(verticalOffset) >= diff) {
                    //show when more than standard
                    playMenuItem.setVisible(true);
                    toolbar.setTitle(view.getView().getContext().getString(R.string.teaching));
                } else if (playMenuItem.isVisible() && playFab.getVisibility() == View.VISIBLE) {
                    playMenuItem.setVisible(false);
                    toolbar.setTitle("");
                }
            }
        }
    };

    public void onDestroy() {
        // Both listeners are detached before view is cleared, because finding the app bar needs
        // view.getView().
        offlineSwitch.setOnCheckedChangeListener(null);
        ((AppBarLayout) view.getView().findViewById(R.id.appbar))
                .removeOnOffsetChangedListener(offsetListener);
        checkListener = null;
        view = null;
    }

    public void setToolbar(Toolbar toolbar) {
        // Without a toolbar, offsetListener never shows the play menu item or sets the title.
        this.toolbar = toolbar;
    }
}
