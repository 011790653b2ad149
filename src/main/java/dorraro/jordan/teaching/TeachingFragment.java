/*
 * Shows one teaching audio item: its play state, a switch that downloads the audio for offline
 * use, a favorite toggle and its notes. It acts as the view of a TeachingContract presenter and
 * hands the display work to a TeachingViewModel. Music service broadcasts drive the play/pause and
 * progress display. A library-update broadcast reloads the audio through the activity's realm
 * helper when it names this item and did not come from this screen. init binds the audio to the
 * view model, reattaches any running download's status listener and asks the presenter for the
 * teaching and its notes. Tapping a note or the add action replaces this fragment with a
 * NoteDetailsFragment on the back stack.
 */
package dorraro.jordan.teaching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import dorraro.jordan.R;
import dorraro.jordan.activity.BaseActivity;
import dorraro.jordan.downloader.DownloadManager;
import dorraro.jordan.downloader.DownloadRequest;
import dorraro.jordan.downloader.IDownloadStatusListener;
import dorraro.jordan.fragment.BasePlayerFragment;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.IBaseModel;
import dorraro.jordan.model.Note;
import dorraro.jordan.notes.NoteDetailsFragment;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;
import dorraro.jordan.util.Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class TeachingFragment extends BasePlayerFragment implements TeachingContract.TeachingView {

    /**
     * Both menu items are set in onCreateOptionsMenu and stay null until the menu is built, which
     * is why updateFavoriteIcon checks for null.
     */
    protected MenuItem favoriteMenuItem;
    protected MenuItem playMenuItem;
    protected Audio audio;
    /**
     * Holds the realm reload and mini player subscriptions; onDestroyView clears it.
     */
    protected CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept so onDestroyView can dismiss a permission dialog that is still showing.
     */
    protected AlertDialog permissionDialog;
    /**
     * Passed to viewModel.init, so it must be set before init runs to have any effect.
     */
    protected String titleTransitionName;

    /**
     * The last fragment built by getNewInstance, returned by getInstance.
     */
    private static TeachingFragment INSTANCE;
    private TeachingContract.Presenter presenter;
    /**
     * Created in onCreate and replaced by fullInit; the receivers and the download listener all
     * write through it.
     */
    private TeachingViewModel viewModel;

    /**
     * Wires the presenter both ways and sets the audio before the fragment is attached; a fragment
     * the system recreates skips this and gets its presenter in onActivityCreated.
     */
    public static TeachingFragment getNewInstance(TeachingPresenter presenter, Audio audio) {
        TeachingFragment instance = new TeachingFragment();
        instance.setPresenter(presenter);
        instance.setAudio(audio);

        INSTANCE = instance;

        return instance;
    }

    @Override
    public void setPresenter(TeachingContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.setView(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_teaching;
    }

    /**
     * Only logs PERMISSION_UPDATE broadcasts.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BaseActivity.PERMISSION_UPDATE)) {
                L.d("permission grated : " + intent.toString());
            }
        }
    };

    /**
     * Library updates take the first branch; play, pause, UI update and progress broadcasts take
     * the second.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if(intent.getAction().equals(MusicService.ACTION_LIBRARY_UPDATED)) {

                // Broadcasts from this fragment's own fireUpdateBroadcast carry "fromTeachings"
                // and are skipped, so its own downloads and deletes do not start a reload.
                if(audio != null && !intent.getExtras().containsKey("fromTeachings")) {

                    // Only an update that names this audio's id goes on to a reload; one without
                    // an id, or with another id, is dropped.
                    if(!intent.getExtras().containsKey("audioId"))
                        return;

                    if(!(intent.getExtras().getInt("audioId") == audio.getId()))
                        return;

                    // The query runs on the io scheduler and its result lands on the main thread;
                    // the subscription goes into disposable so it ends with the view.
                    getBaseActivity().getRealmHelper().getAudio(getBaseActivity(), audio.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<IBaseModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(List<IBaseModel> iBaseModels) {
                            // An empty result leaves the current audio in place.
                            if(iBaseModels.size() > 0)
                                audio = (Audio)iBaseModels.get(0);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ExceptionLogger.log(e);
                        }

                        @Override
                        public void onComplete() {}
                    });
                }

            } else {

                // The broadcast's audio is compared with this fragment's, so playback of another
                // item never changes this screen.
                if(intent.hasExtra("audio")) {
                    try {
                        Audio broadcastAudio = Audio.fromJson(intent.getExtras().getString("audio"));
                        if(audio.equals(broadcastAudio)) {
                            if (intent.getAction().equals(MusicService.ACTION_PLAY) || intent.getAction().equals(MusicService.ACTION_PAUSE) || intent.getAction().equals(MusicService.ACTION_PLAYER_UI_UPDATE)) {
                                if (getBaseActivity() != null) {
                                    // The play state is read from the music service, not taken
                                    // from which action arrived.
                                    viewModel.updatePlayPause(getBaseActivity().getMusicService().isPlaying());
                                }
                            } else if(intent.getAction().equals(MusicService.ACTION_PLAYER_PROGRESS)) {
                                // A missing position or duration extra counts as 0.
                                int currentPosition = intent.getIntExtra("position", 0);
                                int totalDuration = intent.getIntExtra("duration", 0);
                                viewModel.updateProgress(currentPosition, totalDuration);
                            }
                        }
                    } catch (Exception ex) {
                        // A JSON parse failure or any error while updating is logged, and the
                        // broadcast is ignored.
                        ExceptionLogger.log(ex);
                    }
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Built here, before the receivers below are registered, because their callbacks write to
        // the view model.
        viewModel = new TeachingViewModel(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.ACTION_PLAY);
        filter.addAction(MusicService.ACTION_PAUSE);
        filter.addAction(MusicService.ACTION_PLAYER_UI_UPDATE);
        filter.addAction(MusicService.ACTION_PLAYER_PROGRESS);
        filter.addAction(MusicService.ACTION_LIBRARY_UPDATED);
        // Registered in onCreate and unregistered in onDestroy, so the receivers last as long as
        // the fragment, not just its view.
        getBaseActivity().registerBroadCastReceiver(receiver,filter);

        IntentFilter permissionFilter = new IntentFilter();
        permissionFilter.addAction(BaseActivity.PERMISSION_UPDATE);
        getBaseActivity().registerBroadCastReceiver(permissionReceiver, permissionFilter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Storage access is requested only while the stored preference does not mark the
        // permission as denied.
        if(!getDataStore().getIsPermissionDenied()) {
            getBaseActivity().requestExternalStorage();
        }

        // Restores the audio that onSaveInstanceState saved under "audio"; if parsing fails, the
        // field keeps whatever value it already had.
        if(savedInstanceState != null) {
            String json = savedInstanceState.getString("audio");
            if(json != null) {
                try {
                    audio = Audio.fromJson(json);
                } catch (IOException ex) {
                    ExceptionLogger.log(ex);
                }
            }
        }

        // A fragment the system recreated did not come through getNewInstance, so a fresh
        // TeachingPresenter is attached here.
        if(presenter == null)
            setPresenter(new TeachingPresenter());

        getBaseActivity().miniPlayerVisibility.subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to disposable so onDestroyView ends this subscription.
                disposable.add(d);
            }

            @Override
            public void onNext(Boolean visible) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        // Runs after the restore above, so a recreated fragment shows its saved audio.
        init(audio);
    }

    /**
     * Rebinds this fragment to another audio: the old view model is torn down with onDestroy and a
     * new one gets the toolbar before init runs.
     */
    public void fullInit(Audio audio) {
        
        if(viewModel != null)
            viewModel.onDestroy();
        
        viewModel = new TeachingViewModel(this);

        getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewModel.setToolbar(toolbar);
        init(audio);
        // init sets the switch only for a pending download, so the switch state is refreshed here
        // for every other case.
        viewModel.updateOfflineSwitch(audio);
    }

    /**
     * Needs a non-null audio and a created view, because it reads audio.getId() and the view
     * field.
     */
    private void init(Audio audio) {
        this.audio = audio;
        viewModel.init(audio, titleTransitionName);

        DownloadManager downloadManager = getDownloader();
        if(downloadManager != null) {
            // A pending download shows as preparing with the switch on before
            // any progress arrives.
            if(downloadManager.query(audio.getId()) == DownloadManager.STATUS_PENDING) {
                // A pending download shows as preparing with the switch on before any progress
                // arrives.
                viewModel.setPreparing();
                viewModel.setOfflineSwitch(true);
            }
            // Reattaching the listener sends progress from a download that is already running to
            // this fragment's current view model.
            DownloadRequest request = downloadManager.getRequest(audio.getId());

            if(request != null) {
                request.setStatusListener(downloadStatusListener);
            }
        }

        // Runs on every layout pass of the view, not only the first, and makes the fab visible
        // each time.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewModel.setFabVisible();
            }
        });

        Analytics.trackViewAudioItem(getBaseActivity(), audio);

        // Both calls are keyed by the audio id; the results reach the view through setNotes and
        // the other view callbacks.
        presenter.updateFromDB(getContext(), audio.getId());
        presenter.pollNotes(audio.getId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the subscriptions but keeps the container usable, so a recreated view
        // can add new ones; dispose() would make it drop later additions.
        disposable.clear();
        presenter.dispose();
        if(permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Sets up the toolbar the same way fullInit does and hands it to the view model.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewModel.setToolbar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the offline switch on every resume, so it shows downloads that finished or
        // files that were deleted while the screen was away.
        if(audio != null) {
            viewModel.updateOfflineSwitch(audio);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps menu items from an earlier inflation out of this menu.
        menu.clear();
        inflater.inflate(R.menu.teaching_menu, menu);
        // Depends on the item order in teaching_menu: index 0 is play/pause and index 1 is
        // favorite. The play item is hidden, and the view model gets it to update its icon.
        playMenuItem = menu.getItem(0);
        playMenuItem.setVisible(false);
        viewModel.setPlayMenuIcon(playMenuItem);
        favoriteMenuItem = menu.getItem(1);
        // Only the favorite case is set here; otherwise the item keeps the icon and checked state
        // from the menu resource.
        if(audio.isFavorite()) {
            favoriteMenuItem.setIcon(R.drawable.ic_fav_filled_24dp);
            favoriteMenuItem.setChecked(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // R's ids are not constants, so they are compared one by one rather than switched on.
        int itemId = item.getItemId();
        if (itemId == R.id.play_pause) {
            viewModel.onFabButtonClick();
            return true;
        } else if (itemId == R.id.ic_favourite) {
            // The checked state flips first, and the new state picks the action; for example,
            // unchecked becomes checked, so markAsFavorite runs and the icon turns filled.
            item.setChecked(!item.isChecked());

            if(item.isChecked()) {
                presenter.markAsFavorite(audio);
                Analytics.trackAddFavorite(getBaseActivity(), audio);
            } else {
                presenter.removeFavorite(audio);
                Analytics.trackRemoveFavorite(getBaseActivity(), audio);
            }
            item.setIcon(item.isChecked() ? R.drawable.ic_fav_filled_24dp : R.drawable.ic_fav_border_24dp);
            return true;
        } else {
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateFavoriteIcon(boolean isFavorite) {
        if(favoriteMenuItem != null) {
            favoriteMenuItem.setIcon(isFavorite ? R.drawable.ic_fav_filled_24dp : R.drawable.ic_fav_border_24dp);
            favoriteMenuItem.setChecked(isFavorite);
        }
    }

    /**
     * The audio is set even if logging its JSON fails; that failure is only logged.
     */
    public void setAudio(Audio audio) {
        this.audio = audio;
        try {
            L.d("audio : " + audio.toJSON().toString());
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        Util.unregisterSafe(getBaseActivity(), receiver);
        Util.unregisterSafe(getBaseActivity(), permissionReceiver);
    }

    /**
     * With permission and a downloader, turning the switch on queues a download when the file is
     * not stored offline, and turning it off asks to stop an active download or to delete a stored
     * file. Without permission, the permission dialog opens and the switch is forced off. With no
     * downloader, nothing happens.
     */
    @Override
    public void switchToggled(boolean isChecked) {

        if(getBaseActivity().isStoragePermissionGranted()) {

            final DownloadManager downloader = getDownloader();
            DownloadRequest request;

            if(downloader != null) {
                if(isChecked) {
                    L.d("isChecked");
                    if(!getApp().isAudioExistsOffline(audio)) {
                        // A download that is not found counts as none active, so a new request is queued;
                        // any other status reuses the existing request and only reattaches the
                        // listener.
                        if(downloader.query(audio.getId()) == DownloadManager.STATUS_NOT_FOUND) {
                            // The request saves to the app directory as the audio name plus
                            // ".mp3"; for example, directory "/d" and name "Talk" give
                            // "/d/Talk.mp3".
                            request = new DownloadRequest(Uri.parse(audio.getAudioUrl()));
                            request.setDestinationURI(Uri.parse(getApp().directory() + "/" + audio.getName() + ".mp3"));
                            request.setStatusListener(downloadStatusListener);
                            downloader.add(request, audio.getId());
                            // The broadcast carries "fromTeachings", so this fragment's own
                            // receiver skips it.
                            fireUpdateBroadcast();
                            viewModel.setPreparing();
                            Analytics.trackAudioDownloadStart(getBaseActivity(), audio);
                        } else {
                            // For a download that already exists, only this fragment's listener is
                            // reattached; nothing new is queued.
                            request = downloader.getRequest(audio.getId());
                            if(request != null) {
                                request.setStatusListener(downloadStatusListener);
                            }
                        }
                    }
                } else {
                    int status = downloader.query(audio.getId());

                    // Every status other than not found counts as an active download and leads to
                    // the stop dialog.
                    if(status != DownloadManager.STATUS_NOT_FOUND) {
                        showStopDownloadDialog(downloader);
                    } else {
                        // With no download and no stored file, switching off needs no confirmation
                        // and nothing else happens.
                        if(getApp().isAudioExistsOffline(audio)) {

                            L.d("Delete file");
                            showDeleteFileDialog();
                        }
                    }
                }
            }

        } else {
            showCustomPermissionDialog();
            viewModel.setOfflineSwitch(false);
        }

    }

    @Override
    public void setNotes(List<Note> notes) {
        viewModel.clearNotes();
        viewModel.addNotes(notes);
    }

    /**
     * The dialog cannot be dismissed, so the user must choose; choosing CANCEL turns the switch
     * back on, because it was switched off to open this dialog.
     */
    private void showStopDownloadDialog(final DownloadManager downloader) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Stop download");
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to stop the download progress?");
        builder.setPositiveButton("STOP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadRequest dRequest = downloader.getRequest(audio.getId());
                if(dRequest != null) {
                    // The listener is detached before cancelling, so no later progress callback
                    // can mark the item as downloading again.
                    dRequest.setStatusListener(null);
                }
                downloader.cancel(audio.getId());
                viewModel.setNotAvailableOffline();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.setOfflineSwitch(true);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Storage permission is checked again when the user confirms, not only when the dialog opened.
     */
    private void showDeleteFileDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Delete downloaded file");
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete the downloaded file?");
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(getBaseActivity().isStoragePermissionGranted()) {
                    // Playback of this file stops before it is deleted.
                    stopPlayer();
                    File file = getApp().getAudioFile(audio);
                    if(file.delete()) {
                        Analytics.trackViewAudioDelete(getBaseActivity(), audio);
                        viewModel.setNotAvailableOffline();
                        fireUpdateBroadcast();
                    }
                    // The switch goes off whether or not the delete worked; the offline state and
                    // broadcast change only when it did.
                    viewModel.setOfflineSwitch(false);
                } else {
                    showCustomPermissionDialog();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                viewModel.setOfflineSwitch(true);
            }
        });
        builder.create().show();
    }

    /**
     * SETTINGS opens the system details page for this app's package; the dialog is kept in
     * permissionDialog so onDestroyView can dismiss it.
     */
    private void showCustomPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Storage Permissions");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.storage_permission_msg));
        builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getLifecycleActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * "audioId" lets receivers limit the update to one item, and "fromTeachings" makes this
     * fragment's own receiver ignore it.
     */
    @Override
    public void fireUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MusicService.ACTION_LIBRARY_UPDATED);
        intent.putExtra("fromTeachings", true);
        intent.putExtra("audioId", audio.getId());

        getBaseActivity().sendBroadcast(intent);
    }

    /**
     * The player is released only when the service is playing this same audio offline; streaming
     * playback, or offline playback of another item, goes on.
     */
    public void stopPlayer() {
        if(getBaseActivity().getMusicService() != null && getBaseActivity().getMusicService().isPlayingOffline() &&
                getBaseActivity().getMusicService().getAudio().equals(audio)) {
            getBaseActivity().release();
        }
    }

    /**
     * Saved as JSON under "audio" and read back in onActivityCreated; a serialization failure is
     * logged and nothing is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("audio", audio.toJSON().toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Opens NoteDetailsFragment in ADD mode with a new note for this teaching, stamped with the
     * current time. The playback position is copied only while the service is playing this audio;
     * otherwise it is left unset.
     */
    @Override
    public void addNoteClick() {

        Util.hideInputMode(getBaseActivity());

        NoteDetailsFragment frag = new NoteDetailsFragment();
        frag.setNoteDetailMode(NoteDetailsFragment.NoteDetailMode.ADD);
        Note note = new Note();
        note.setTeachingId(audio.getId());
        if(audio.getPlayback() != null) {
            if(getBaseActivity().getMusicService() != null &&
                    getBaseActivity().getMusicService().getAudio() != null &&
                    getBaseActivity().getMusicService().getAudio().equals(audio) &&
                    getBaseActivity().getMusicService().isPlaying()) {
                note.setPlaybackSeconds(audio.getPlayback().getPlaybackSeconds());
            }
        }
        note.setUpdated(new Date());
        frag.setNote(note);
        frag.setDuration(audio.getDuration());

        // The new fragment slides in from the right while this one slides out to the left, both
        // over 200 ms.
        Transition enterTransition = new Slide(Gravity.RIGHT).setDuration(200);
        Transition exitTransition = new Slide(Gravity.LEFT).setDuration(200);

        setSharedElementReturnTransition(TransitionInflater.from(
                getLifecycleActivity()).inflateTransition(R.transition.change_bounds));
        setExitTransition(exitTransition);

        frag.setEnterTransition(enterTransition);

        // The back stack entry is tagged with the simple class name, "NoteDetailsFragment".
        String tag = frag.getClass().getSimpleName();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, frag)
                .addToBackStack(tag)
                .commit();

    }

    /**
     * Same navigation and transitions as addNoteClick, but in EDIT mode with the existing note and
     * no change to its playback position.
     */
    @Override
    public void onNoteClick(Note note) {

        Util.hideInputMode(getBaseActivity());

        NoteDetailsFragment frag = new NoteDetailsFragment();
        frag.setNoteDetailMode(NoteDetailsFragment.NoteDetailMode.EDIT);
        frag.setNote(note);
        frag.setDuration(audio.getDuration());

        Transition enterTransition = new Slide(Gravity.RIGHT).setDuration(200);
        Transition exitTransition = new Slide(Gravity.LEFT).setDuration(200);

        setSharedElementReturnTransition(TransitionInflater.from(
                getLifecycleActivity()).inflateTransition(R.transition.change_bounds));
        setExitTransition(exitTransition);

        frag.setEnterTransition(enterTransition);

        String tag = frag.getClass().getSimpleName();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, frag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Reloads through the presenter, whose result goes back through setNotes and replaces the
     * list.
     */
    @Override
    public void onSortUpdated() {
        presenter.updateFromDB(getContext(), audio.getId());
    }

    /**
     * Only progress reports change the UI; they are ignored once the view is gone.
     */
    IDownloadStatusListener downloadStatusListener = new IDownloadStatusListener() {
        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {

        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

            if(getView() != null) {
                // Completion is detected as progress reaching 100, which marks the item available
                // offline. Any other value shows as a download percentage, for example 42.
                if(progress == 100) {
                    viewModel.setAvailableOffline();
                    Analytics.trackAudioDownloadComplete(getBaseActivity(), audio);
                }
                else
                    viewModel.setDownloading(progress);
            }
        }
    };

    /**
     * Returns the last fragment built by getNewInstance, or null before the first one is built.
     */
    public static TeachingFragment getInstance() {
        return INSTANCE;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Only takes effect if called before init, because init passes it to viewModel.init.
     */
    public void setTitleTransitionName(String title) {
        this.titleTransitionName = title;
    }

}
