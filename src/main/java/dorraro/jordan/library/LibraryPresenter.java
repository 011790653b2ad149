/*
 * Fills the library view in two stages: the local Realm copy first, then a network poll. A network
 * result stores its since-update marker in preferences, is saved to Realm, and then the whole list
 * is read back from Realm and handed to the view, so the view always gets audios from the
 * database. Each query runs on the io scheduler and reports on the main thread, and every
 * subscription joins one CompositeDisposable that dispose() ends. setView has to be called before
 * any other method, because every method reads the view.
 */
package dorraro.jordan.library;

import android.content.Context;

import dorraro.jordan.R;
import dorraro.jordan.helper.RealmHelper;
import dorraro.jordan.model.Audio;
import dorraro.jordan.model.IBaseModel;
import dorraro.jordan.network.NetworkManager;
import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.util.Analytics;
import dorraro.jordan.util.PrefsDataStore;
import dorraro.jordan.util.Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LibraryPresenter implements LibraryContract.Presenter {
    LibraryContract.LibraryView view;
    /**
     * After dispose(), RxJava's CompositeDisposable disposes anything added later at once, so this
     * presenter cannot be restarted.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void start() {

    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public void loadAudiosForFirstTime(final Context ctx) {
        // The indicator stays on after the local load succeeds; the poll that follows turns it off
        // or keeps it on.
        view.setRefresh(true);
        view
                .getBaseActivity()
                .getRealmHelper()
                .getAllAudios(view.getBaseActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IBaseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(List<IBaseModel> list) {
                        List<Audio> audios = new ArrayList<>();
                        // The store returns base models; only Audio instances are passed on, so
                        // other model types are skipped.
                        for (IBaseModel model : list) {
                            if (model instanceof Audio)
                                audios.add((Audio) model);
                        }
                        PrefsDataStore dataStore = PrefsDataStore.getInstance(view.getBaseActivity());
                        Analytics.trackAudioListing(ctx, dataStore.getSortByString(), dataStore.getSortType());
                        view.setAudios(audios);
                        // The network poll starts after the local list is shown, and also after a
                        // local read fails, so the network is tried either way.
                        pollAudios();

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setRefresh(false);
                        pollAudios();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void pollAudios() {
        // The view can be detached by the time this runs; with no activity the poll is skipped and
        // the refresh state is left as it is.
        if (view.getBaseActivity() == null) {
            return;
        }
        // Without a network connection the indicator is cleared and the no_network message is
        // shown instead of sending a request.
        if (!Util.isNetworkConnected(view.getBaseActivity())) {
            view.setRefresh(false);
            view.showMessage(view.getBaseActivity().getString(R.string.no_network));
            return;
        }

        // RequestAudio gives no request without a member, as after a logout by the token check.
        if (view.getDataStore().getUser() == null) {
            view.setRefresh(false);
            return;
        }

        view.setRefresh(true);

        NetworkManager.getInstance()
                .getAllAudios(view.getBaseActivity(), view.getDataStore().getUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestAudio.ResponseAudio>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(RequestAudio.ResponseAudio responseAudio) {
                        // The since-update marker from the response page is stored before saving,
                        // under RequestAudio's preference key.
                        view.getDataStore().putString(RequestAudio.PREF_SINCE_UPDATE_KEY, responseAudio.getPage().getSinceUpdateAt());

                        view
                                .getBaseActivity()
                                .getRealmHelper()
                                .save(responseAudio.getAudios())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposable.add(d);
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        // Once the save succeeds, the list is read back from Realm
                                        // with the indicator on; a failed save only clears the
                                        // indicator.
                                        updateFromDb();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.setRefresh(false);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });


                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setRefresh(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Reloads with the refresh indicator shown; used after a network save.
     */
    private void updateFromDb() {
        updateFromDb(true);
    }


    @Override
    public void updateFromDb(boolean withRefresh) {
        RealmHelper realmHelper = view.getBaseActivity().getRealmHelper();
        if (withRefresh) {
            view.setRefresh(true);
        }

        realmHelper
                .getAllAudios(view.getBaseActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IBaseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(List<IBaseModel> list) {
                        List<Audio> audios = new ArrayList<>();
                        for (IBaseModel model : list) {
                            if (model instanceof Audio)
                                audios.add((Audio) model);
                        }
                        view.setAudios(audios);
                        view.setRefresh(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setRefresh(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void setView(LibraryContract.LibraryView view) {
        this.view = view;

    }



}
