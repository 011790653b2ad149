/*
 * Drives note creation, editing and deletion for a note screen. Each action first calls the remote
 * API through NetworkManager, mirrors the result into the local Realm store, and only after that
 * local step reports back to the view. All network and storage work is subscribed on the io
 * scheduler and observed on the Android main thread, so every view call runs on the UI thread.
 * Every subscription, outer and nested, goes into one shared CompositeDisposable, which dispose()
 * tears down. setView must be called before any action, because each action reads the activity and
 * user from the view.
 */
package dorraro.jordan.notes;

import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestNote;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NotePresenter implements NoteContract.Presenter {
    /**
     * Set only through setView and null until then; each action dereferences it at once, so
     * calling an action first throws NullPointerException.
     */
    private NoteContract.NoteView view;
    /**
     * Collects every request and save subscription so dispose() can cancel them in one call; once
     * disposed, RxJava immediately disposes anything added later, so the presenter cannot be
     * reused after dispose().
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void start() {

    }

    @Override
    public void dispose() {
        // Cancels in-flight requests and Realm saves, so their onNext and onError no longer reach
        // the view.
        disposable.dispose();
    }

    @Override
    public void createNote(int teachingId, String noteText, long seconds) {
       // A null callback selects the default outcome in the save step: the view shows the note and
       // is told of success.
       createNote(teachingId, noteText, seconds, null);
    }

    @Override
    public void createNote(int teachingId, String noteText, long seconds, NoteUpdateCallback saveCallback) {
        // The local save starts only inside onNext, so a note reaches Realm only after the server
        // has returned it, and the stored copy is the server's note rather than the text passed
        // in.
        NetworkManager
            .getInstance()
            .createNote(
                view.getBaseActivity(),
                view.getDataStore().getUser(),
                teachingId,
                seconds,
                noteText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestNote.ResponseNote>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so dispose() can cancel the request while it is still
                        // running.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestNote.ResponseNote responseNote) {
                        RealmHelper realmHelper = new RealmHelper();
                        // Raw list holding just the one returned note, in the list form that save
                        // takes.
                        List saveList = new ArrayList<>();
                        saveList.add(responseNote.getNote());
                        realmHelper
                                .save(saveList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposable.add(d);
                                    }

                                    @Override
                                    public void onNext(Boolean s) {
                                        // With no callback, the view shows the saved note and gets
                                        // onSuccess(false); with a callback, the view is left
                                        // untouched and the caller decides what follows.
                                        if (saveCallback == null) {
                                            view.updateNote(responseNote.getNote());
                                            view.onSuccess(false);
                                        } else {
                                            saveCallback.savedSuccess();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed local save is shown as a message, unlike a
                                        // failed request, which goes to onFail below.
                                        view.showErrorMessage(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures go to onFail wrapped in a new Exception that keeps the
                        // original as its cause; no local save is attempted.
                        view.onFail(new Exception(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void editNote(int teachingId, int noteId, String noteText, long seconds) {
        // Same null-callback default as createNote.
        editNote(teachingId, noteId, noteText, seconds, null);
    }

    @Override
    public void editNote(int teachingId, int noteId, String noteText, long seconds, NoteUpdateCallback saveCallback) {
        // Note that noteId comes before teachingId in this call, the reverse of this method's
        // own parameter order.
        NetworkManager
                .getInstance()
                .editNote(
                    view.getBaseActivity(),
                    view.getDataStore().getUser(),
                    noteId,
                    teachingId,
                    seconds,
                    noteText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestNote.ResponseNote>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestNote.ResponseNote responseNote) {
                        RealmHelper realmHelper = new RealmHelper();
                        List saveList = new ArrayList<>();
                        saveList.add(responseNote.getNote());
                        realmHelper
                            .save(saveList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposable.add(d);
                                }

                                @Override
                                public void onNext(Boolean s) {
                                    if (saveCallback == null) {
                                        view.updateNote(responseNote.getNote());
                                        view.onSuccess(false);
                                    } else {
                                        saveCallback.savedSuccess();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    view.showErrorMessage(e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in createNote, a request failure reaches onFail and skips the local
                        // save.
                        view.onFail(new Exception(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void deleteNote(int noteId) {
        // Deletes on the server first and removes the local note only when the server responds, so
        // a failed request leaves the local copy in place.
        NetworkManager
                .getInstance()
                .deleteNote(
                    view.getBaseActivity(),
                    view.getDataStore().getUser(),
                    noteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestNote.ResponseNoteDelete>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestNote.ResponseNoteDelete response) {
                        RealmHelper helper = new RealmHelper();
                        // Picks the local note by the noteId argument, not by anything in the
                        // response.
                        helper.deleteNote(noteId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposable.add(d);
                                    }

                                    @Override
                                    public void onNext(Boolean s) {
                                        // There is no callback variant here, so success always
                                        // goes straight to the view.
                                        view.onDeleteSuccess();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.showErrorMessage(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike create and edit, a failed delete request is shown as a message
                        // instead of being passed to onFail.
                        view.showErrorMessage(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void setView(NoteContract.NoteView view) {
        // The view is not cleared on dispose().
        this.view = view;
    }

    /**
     * Lets callers of the callback overloads replace the default view update after a successful
     * local save; savedSuccess is never called on an error.
     */
    interface NoteUpdateCallback {
        void savedSuccess();
    }
}
