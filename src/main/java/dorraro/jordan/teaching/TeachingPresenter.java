/*
 * Applies favorite changes to an Audio optimistically, syncs an audio's notes from the server into
 * the local database, and passes the results to the view. A favorite change is set on the Audio
 * and saved locally first, and only then sent to the server. If that request fails, the flag, the
 * stored copy and the view's icon are all reverted. Notes follow one path: network request, then
 * helper.replaceNotes, then updateFromDB, then view.setNotes. setView must be called before any
 * other method, because every method reads the view, and dispose clears the subscriptions added to
 * the shared container.
 */
package dorraro.jordan.teaching;

import android.content.Context;

import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.IBaseModel;
import dorraro.jordan.model.Note;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestFavorite;
import dorraro.jordan.network.request.RequestNote;
import dorraro.jordan.service.MusicService;
import dorraro.jordan.util.ExceptionLogger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TeachingPresenter implements TeachingContract.Presenter {

    private TeachingContract.TeachingView view;
    /**
     * Collects the subscriptions of the network calls and note queries so dispose() can cancel
     * them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void markAsFavorite(final Audio audio) {
        //immediately update UI
        audio.setFavorite(true);
        // Saved before the request is sent so the UI reflects the change at once; saveAudioToDb
        // also refreshes the music service's copy if this audio is playing.
        saveAudioToDb(audio);

        NetworkManager.getInstance().setFavorite(view.getBaseActivity(),
                view.getDataStore().getUser(), audio.getId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<RequestFavorite.ResponseFavorite>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so that dispose() cancels a request still in flight and no
                        // callback reaches a discarded view.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestFavorite.ResponseFavorite favorite) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //roll back UI changes
                        ExceptionLogger.log(e);
                        // The rollback follows the same order as the optimistic update (flag,
                        // local save, then icon), so the stored data and the view return to the
                        // server's state together.
                        audio.setFavorite(false);
                        saveAudioToDb(audio);
                        view.updateFavoriteIcon(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void removeFavorite(final Audio audio) {
        // Mirrors markAsFavorite with the opposite flag; a failed delete puts the favorite back in
        // onError.
        audio.setFavorite(false);
        saveAudioToDb(audio);

        NetworkManager.getInstance().deleteFavorite(view.getBaseActivity(),
                view.getDataStore().getUser(), audio.getId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<RequestFavorite.ResponseFavoriteDelete>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestFavorite.ResponseFavoriteDelete responseFavoriteDelete) {
                        //do nothing here, UI has been updated in method above
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the favorite state that the optimistic removal cleared.
                        audio.setFavorite(true);
                        saveAudioToDb(audio);
                        view.updateFavoriteIcon(true);
                        ExceptionLogger.log(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void dispose() {
        // clear() disposes the tracked subscriptions but leaves the container usable, so the
        // presenter can subscribe again afterwards.
        disposable.clear();
    }

    /**
     * Save audio to DB, so that App UI can be updated
     *
     * @param audio the audio to save
     */
    public void saveAudioToDb(Audio audio) {
        // helper.save takes a list, so the single audio is wrapped in a one-element list.
        List<Audio> items = new ArrayList<>();
        items.add(audio);
        RealmHelper helper = new RealmHelper();
        if (view.getBaseActivity() != null && view.getBaseActivity().getMusicService() != null) {
            MusicService musicService = view.getBaseActivity().getMusicService();
            // The service's audio is replaced only while it is playing an equal audio, so the
            // current playback sees the new favorite flag.
            if (musicService.isPlaying() && musicService.getAudio().equals(audio)) {
                //in case update is triggered when playing
                musicService.setAudio(audio);
            }
        }
        // Without an activity, the local save is skipped, and no update broadcast is fired either.
        if (view.getBaseActivity() != null) {
            helper.save(items).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean saved) {
                    // Fires on the main thread once the save emits, whatever the Boolean value is.
                    view.fireUpdateBroadcast();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void pollNotes(final int audioId) {
        // Final so the nested observer in onNext can reuse it.
        final RealmHelper helper = new RealmHelper();
        NetworkManager.getInstance().getAllNotes(view.getBaseActivity(),
                view.getDataStore().getUser(), audioId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RequestNote.ResponseNotes>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The nested replaceNotes subscription below is tracked too, so dispose() stops
                // both.
                disposable.add(d);
            }

            @Override
            public void onNext(RequestNote.ResponseNotes notes) {
                // The response's notes go to replaceNotes for this audioId on the io thread; only
                // after that emits does updateFromDB reload from the database, so the view shows
                // the stored set rather than the raw response.
                helper.replaceNotes(audioId, notes.getNotes()).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean saved) {
                        //reload the notes from the database
                        updateFromDB(view.getBaseActivity(), audioId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            // Network errors are ignored here, so the view keeps whatever notes it already shows.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void updateFromDB(Context context, int audioId) {
        // The query runs on the io thread, and the result is delivered to the view on the main
        // thread.
        new RealmHelper().getNotes(context, audioId).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IBaseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(List<IBaseModel> iBaseModels) {
                        List<Note> notes = new ArrayList<>();
                        for (IBaseModel iBaseModel : iBaseModels) {
                            // Only Note instances are kept; for example, three models with one
                            // non-Note among them give the view two notes.
                            if (iBaseModel instanceof Note)
                                notes.add((Note) iBaseModel);
                        }
                        view.setNotes(notes);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Nothing to do at start; work begins with the explicit calls above.
     */
    @Override
    public void start() {

    }

    @Override
    public void setView(TeachingContract.TeachingView view) {
        // Must be called before any other method, since each of them dereferences view.
        this.view = view;
    }
}
