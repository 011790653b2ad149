/*
 * Wraps Realm reads and writes of audio and note records in RxJava Observables whose work runs on
 * subscription. Each one opens the default Realm inside its lambda, runs a query or transaction,
 * copies read results through IBaseModel.clone, closes the realm and emits one value or an error.
 * Audio reads keep rows with deleted equal to 0 and order them by the sort key and direction in
 * PrefsDataStore; note reads filter by teaching and order by the stored note sort type.
 * replaceNotes deletes a teaching's notes and then reinserts the new list through the synchronous
 * saveWithOutThread.
 */
package dorraro.jordan.helper;

import android.content.Context;

import dorraro.jordan.model.Audio;
import dorraro.jordan.model.IBaseModel;
import dorraro.jordan.model.Note;
import dorraro.jordan.network.response.IListResponse;
import dorraro.jordan.util.Constants;
import dorraro.jordan.util.ExceptionLogger;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmHelper {

    public Observable<List<IBaseModel>> getAllAudios(Context context) {
        // The realm is opened inside the lambda because Realm instances are bound to the thread
        // that opens them, which here is the subscribing thread.
        return Observable.create(s -> {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery query = realm.where(Audio.class);
            getEntries(context, realm, query, new IListResponse<IBaseModel>() {
                @Override
                public void onSuccess(List<IBaseModel> results) {
                    s.onNext(results);
                }

                @Override
                public void onFailure(int errorType, Exception ex) {
                    s.onError(ex);
                }
            });
        });
    }

    public Observable<List<IBaseModel>> getAudio(Context context, int id) {
        return Observable.create(s -> {
            Realm realm = Realm.getDefaultInstance();
            // The emitted list is empty when no undeleted audio has this id.
            RealmQuery query = realm.where(Audio.class).equalTo("id", id);
            getEntries(context, realm, query, new IListResponse<IBaseModel>() {
                @Override
                public void onSuccess(List<IBaseModel> results) {
                    s.onNext(results);
                }

                @Override
                public void onFailure(int errorType, Exception ex) {
                    s.onError(ex);
                }
            });
        });
    }

    /**
     * On success the inner getEntries has already closed the realm; this catch closes it when that
     * method throws before reaching its own close.
     */
    private void getEntries(Context context, Realm database, RealmQuery query, IListResponse<IBaseModel> response) {
        try {
            List<IBaseModel> result = getEntries(context, database, query);
            if (response != null) {
                response.onSuccess(result);
            }
        } catch (Exception e) {
            if (database != null) {
                database.close();
            }
            if (response != null) {
                // Failures are always reported as database errors.
                response.onFailure(Constants.ERROR_DB, e);
            }
        }
    }

    private List<IBaseModel> getEntries(Context context, Realm realm, RealmQuery query) {

        PrefsDataStore dataStore = PrefsDataStore.getInstance(context);


        RealmResults resultList;

        // With location chosen, Realm returns the rows unsorted and ordering happens after
        // copying, below.
        if (dataStore.getSortByString().equals(PrefsDataStore.SORT_BY_LOCATION)) {
            resultList = query.equalTo("deleted", 0).findAll();
        } else {
            // Otherwise the stored key is used directly as the Realm field to sort on; getSortType
            // true means ascending.
            resultList = query.equalTo("deleted", 0).sort(dataStore.getSortByString(),
                    dataStore.getSortType() ? Sort.ASCENDING : Sort.DESCENDING)
                    .findAll();
        }
        List<IBaseModel> result = new ArrayList<>();
        for (Object object : resultList) {
            // Rows that are not IBaseModel are dropped from the result.
            if (object instanceof IBaseModel) {
                result.add(((IBaseModel) object).clone());
            }
        }

        // Location sorting is done in memory by the location's name
        if (dataStore.getSortByString().equals(PrefsDataStore.SORT_BY_LOCATION)) {
            // Only pairs of Audio are compared; any other pair counts as equal, and since
            // Collections.sort is stable such items keep the query order. Ignoring case, names
            // "beach" and "Alley" sort ascending as "Alley", "beach"; descending swaps the
            // operands.
            Collections.sort(result, (o1, o2) -> {

                if (o1 instanceof Audio && o2 instanceof Audio) {
                    if (dataStore.getSortType()) {
                        // A null location or name throws here; the exception reaches the wrapper's
                        // catch, which closes the realm and calls onFailure.
                        return ((Audio) o1).getLocation().getName().compareToIgnoreCase(((Audio) o2).getLocation().getName());
                    } else {
                        return ((Audio) o2).getLocation().getName().compareToIgnoreCase(((Audio) o1).getLocation().getName());
                    }

                } else {
                    return 0;
                }
            });
        }

        // Closed only after every result has been copied.
        realm.close();
        return result;
    }


    public Observable<List<IBaseModel>> getNotes(Context context, int teachingId) {
        return Observable.create(s -> {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery query = realm.where(Note.class);
            query.equalTo("teachingId", teachingId);
            // sortNotes changes the query in place, so its return value is not needed.
            sortNotes(context, query);
            // Exceptions thrown in this lambda are passed to the subscriber's onError by
            // Observable.create.
            RealmResults realmResults = query.findAll();
            List<IBaseModel> result = new ArrayList<>();
            for (Object object : realmResults) {
                if (object instanceof IBaseModel) {
                    result.add(((IBaseModel) object).clone());
                }
            }
            realm.close();
            s.onNext(result);
        });
    }

    public Observable<Boolean> replaceNotes(int teachingId, List<Note> notes) {
        return Observable.create(s -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                // Deletion and reinsertion happen in two separate transactions.
                realm.beginTransaction();
                RealmQuery query = realm.where(Note.class);
                query.equalTo("teachingId", teachingId);
                RealmResults realmResults = query.findAll();

                // Realm returns false when no notes matched, which is only logged.
                boolean isDelete = realmResults.deleteAllFromRealm();
                L.d("IsDelete: " + isDelete);
                realm.commitTransaction();
                realm.close();
            } catch (Exception e) {
                s.onError(e);
                if (realm != null) {
                    realm.close();
                }
                // Stops here so the new notes are not saved after a failed delete.
                return;
            }
        // Runs only after the delete succeeded; the save result is not checked.
        saveWithOutThread(notes);

            s.onNext(true);
        });
    }

    public Observable<Boolean> deleteNote(int entryId) {

        return Observable.create(s -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                // False when no note has this id.
                boolean success = realm.where(Note.class).equalTo("id", entryId).findAll().deleteAllFromRealm();
                realm.commitTransaction();
                realm.close();
                s.onNext(success);
            } catch (Exception e) {
                s.onError(e);
                if (realm != null) {
                    realm.close();
                }
            }
        });
    }


    /**
     * The default branch leaves the query without a sort, so Realm's own order is kept.
     */
    private RealmQuery sortNotes(Context context, RealmQuery query) {
        Note.SortType sortType = PrefsDataStore.getInstance(context).getNoteSortType();
        switch (sortType) {
            case BY_TIMESTAMP_ASC:
                query.sort("playbackSeconds", Sort.ASCENDING);
                break;
            case BY_TIMESTAMP_DESC:
                query.sort("playbackSeconds", Sort.DESCENDING);
                break;
            case BY_DATE_ASC:
                query.sort("updated", Sort.ASCENDING);
                break;
            case BY_DATE_DESC:
                query.sort("updated", Sort.DESCENDING);
                break;
            default:
                break;
        }
        return query;
    }


    /**
     * A null or empty list emits true without opening a realm; otherwise every model is written in
     * one transaction, and insertOrUpdate replaces a stored object with the same primary key.
     */
    public Observable<Boolean> save(List<? extends RealmObject> models) {
        L.d("Save");

        return Observable.create(s -> {
            if (models == null || models.size() == 0) {
                L.d("Save empty model.");
                s.onNext(true);
                return;
            }
            L.d("Save started");
            Realm realm = Realm.getDefaultInstance();

            try {
                realm.beginTransaction();
                for (RealmObject model : models) {
                    realm.insertOrUpdate(model);
                }
                realm.commitTransaction();
                realm.close();
                s.onNext(true);
                L.d("Saved successfully");
            } catch (Exception e) {
                e.printStackTrace();
                s.onError(e);
                if (realm != null) {
                    realm.close();
                }
            }
        });
    }

    /**
     * Synchronous version of save: returns true for a null or empty list, true after a committed
     * write, and false after an exception, which is logged instead of thrown. The synchronized
     * block lets only one call at a time on the same RealmHelper run the transaction.
     */
    public boolean saveWithOutThread(List<? extends RealmObject> models) {
        if (models == null || models.size() == 0) {
            return true;
        }
        Realm realm;
        synchronized (this) {
            realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                for (RealmObject model : models) {
                    if (model instanceof IBaseModel) {
                        // Each IBaseModel is logged as JSON before it is written.
                        L.d("saving :" + ((IBaseModel) model).toJSON().toString());
                    }
                    realm.insertOrUpdate(model);
                }
                realm.commitTransaction();
                realm.close();
                L.d("Saved successfully");
                return true;
            } catch (Exception e) {
                ExceptionLogger.log(e);
                if (realm != null) {
                    realm.close();
                }
            }
        }
        return false;
    }

    public interface ITransactionListener {
        void onSuccess();

        void onFailure(Exception e);
    }
}
