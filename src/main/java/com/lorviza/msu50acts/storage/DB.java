/*
 * Singleton over the default Realm that saves model objects through their own repositories and
 * reads them back as plain model objects. initializeInstance must run before any other call. It
 * sets the Realm configuration and starts the looper thread that every Observable query subscribes
 * on. Each Observable runs an async Realm query on that thread, drops results that are unloaded or
 * invalid, converts each result set into plain objects, and delivers them on the main thread. The
 * result is a stream that never completes. getAct, getType and mostRecentUpdateDate read on the
 * calling thread and close their Realm before returning.
 */
package com.lorviza.msu50acts.storage;

import android.os.HandlerThread;
import android.util.Log;

import com.lorviza.msu50acts.MSUApplication;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.act.RealmAct;
import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.actType.CellActType;
import com.lorviza.msu50acts.models.actType.RealmActType;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.models.feeling.RealmFeeling;
import com.lorviza.msu50acts.models.userModel.RealmUserModel;
import com.lorviza.msu50acts.models.userModel.UserModel;
import com.lorviza.msu50acts.models.userType.RealmUserType;
import com.lorviza.msu50acts.models.userType.UserType;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only the private constructor creates instances, and only initializeInstance calls it.
 */
public class DB {
    /**
     * Stays null until initializeInstance runs; getInstance returns whatever this holds.
     */
    private static volatile DB instance;
    /**
     * Scheduler bound to the HandlerThread's Looper. Realm async queries and change notifications
     * need a thread with a Looper, so every Observable subscribes and unsubscribes here.
     */
    private Scheduler looperScheduler;
    private HandlerThread handlerThread;

    private DB(){}

    /**
     * Does nothing after the first call, so a later call cannot replace the configuration or start
     * a second thread.
     */
    public static void initializeInstance(MSUApplication context) {
        if (instance == null) {
            Realm.init(context);
            // With deleteRealmIfMigrationNeeded, a schema that no longer matches the stored file
            // causes the whole local database to be deleted instead of migrated, so every cached
            // act, type, feeling and user is lost.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(0)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);

            instance = new DB();
            instance.handlerThread= new HandlerThread("LOOPER_SCHEDULER");
            // start() must come before getLooper(), which blocks until the new thread has prepared
            // its Looper.
            instance.handlerThread.start();
            synchronized (instance.handlerThread) {
                instance.looperScheduler = AndroidSchedulers.from(instance.handlerThread.getLooper());
            }
        }
    }

    /**
     * Before initializeInstance this logs an error and returns null, so the caller's next method
     * call on the result throws NullPointerException.
     */
    public static DB getInstance() {
        if (instance == null) {
            Log.e("DB", "DB instance not created.  Must call DB.initializeInstance(DWApplication context).");
        }

        return instance;
    }

    /**
     * Wraps the single object in a list and passes truncate=false, unlike the list overload.
     */
    public void store(RealmStorable object) {
        List<RealmStorable> list = new ArrayList<>();
        list.add(object);
        save(list, false);
    }

    /**
     * Passes truncate=true; what truncation removes is decided by the repository that receives the
     * list.
     */
    public void store(List<? extends RealmStorable> objects) {
        save(objects, true);
    }

    /**
     * The first element's repository stores the whole list, so every element is written by that
     * one repository. An empty list is skipped entirely, so with truncate=true nothing is cleared
     * either.
     */
    private void save(List<? extends RealmStorable> objects, boolean truncate) {
        if (objects.size() > 0) {
            objects.get(0).getRepository().store(objects, truncate);
        }
    }

    //    Acts
    public String mostRecentUpdateDate() {
        // Sorts all stored acts by updatedAt, newest first, and formats the first one's time. The
        // format is "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and Locale.US keeps
        // the digits ASCII. Returns null when no acts are stored.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<RealmAct> results = realm.where(RealmAct.class)
                    .findAll()
                    .sort("updatedAt", Sort.DESCENDING);

            if (results.size() > 0) {
                RealmAct act = results.first();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                return simpleDateFormat.format(act.updatedAt);
            }
            return null;
        }
    }

    /**
     * Emits the public acts, newest first, and emits again whenever the data changes. It never
     * completes. Disposing it also disposes the inner Realm subscription, on the looper thread.
     */
    public Observable<List<Act>> getAllActs(String type, String search) {
        return Observable.<List<Act>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                // Only public acts are listed; each filter added below is ANDed with this
                // condition.
                RealmQuery<RealmAct> query = realm.where(RealmAct.class)
                        .equalTo("isPublic", true);

                // A null or blank type adds no filter. Otherwise the act type's code must contain
                // type, ignoring case, so "a" matches any code that contains "A", not just an
                // exact code.
                if (type != null && !type.trim().isEmpty()) {
                    query = query.contains("actType.code", type, Case.INSENSITIVE);
                }

                // beginGroup and endGroup bracket the three ORed fields, so the public and type
                // conditions still apply to every match. Example: search "park" matches a public
                // act whose description contains "Park".
                if (search != null && !search.trim().isEmpty()) {
                    query = query.beginGroup()
                            .contains("communityPartner", search, Case.INSENSITIVE)
                            .or()
                            .contains("description", search, Case.INSENSITIVE)
                            .or()
                            .contains("reflection", search, Case.INSENSITIVE)
                            .endGroup();
                }

                // findAllAsync runs the query in the background. Its flowable first emits results
                // that are not loaded yet, and the isLoaded filter drops them; the isValid filter
                // drops result sets whose Realm has closed. Each remaining set is converted with
                // toAct before observeOn moves it to the main thread, so the list that crosses
                // threads holds Act objects, not Realm rows.
                emitter.setDisposable(query.findAllAsync()
                        .sort("createdAt", Sort.DESCENDING)
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            List<Act> actList = new ArrayList<>();

                            for (RealmAct dataModel : results) {
                                actList.add(dataModel.toAct());
                            }
                            return actList;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same live query as getAllActs but without the isPublic condition, so private acts are
     * included. A null or blank userId returns every stored act, sorted newest first.
     */
    public Observable<List<Act>> getUserActs(String userId) {
        return Observable.<List<Act>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                RealmQuery<RealmAct> query = realm.where(RealmAct.class);

                if(userId != null && !userId.trim().isEmpty()) {
                    // Matches the linked user's id exactly, case-sensitive.
                    query = query.equalTo("user.id", userId);
                }

                emitter.setDisposable(query.findAllAsync()
                    .sort("createdAt", Sort.DESCENDING)
                    .asFlowable()
                    .filter(results -> results.isLoaded())
                    .filter(results -> results.isValid())
                    .map(results -> {
                        List<Act> actList = new ArrayList<>();

                        for (RealmAct dataModel : results) {
                            actList.add(dataModel.toAct());
                        }
                        return actList;
                    })
                    .subscribe(result -> {
                        emitter.onNext(result);
                    }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits act types in ascending sortOrder as CellActType for the slide menu, re-emitting
     * whenever the act types change.
     */
    public Observable<List<CellActType>> getAllActTypes() {
        return Observable.<List<CellActType>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmActType.class)
                        .findAllAsync()
                        .sort("sortOrder", Sort.ASCENDING)
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            List<CellActType> actTypeList = new ArrayList<>();
                            // Converts every row first, then copies all rows but SO into the list
                            // that is returned.
                            List<CellActType> cellActTypes = new ArrayList<>();

                            for (RealmActType dataModel : results) {
                                cellActTypes.add(dataModel.toCellActType());
                            }

                            // The "SO" type is left out of the menu list
                            for (CellActType dataModel : cellActTypes) {
                                // The comparison ignores case, so "so" and "So" are dropped as
                                // well; each code must be non-null because equalsIgnoreCase is
                                // called on it.
                                if(!dataModel.code.equalsIgnoreCase("SO")) {
                                    actTypeList.add(dataModel);
                                }
                            }

                            return actTypeList;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like getAllActTypes, but returns every act type as ActType, SO included.
     */
    public Observable<List<ActType>> getActTypes() {
        return Observable.<List<ActType>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmActType.class)
                        .findAllAsync()
                        .sort("sortOrder", Sort.ASCENDING)
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            List<ActType> actTypeList = new ArrayList<>();

                            for (RealmActType dataModel : results) {
                                actTypeList.add(dataModel.toActType());
                            }
                            return actTypeList;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

//    User Types
    public Observable<List<UserType>> getAllUserTypes() {
        // Emits all user types in ascending sortOrder and emits again whenever user types change.
        return Observable.<List<UserType>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmUserType.class)
                        .findAllAsync()
                        .sort("sortOrder", Sort.ASCENDING)
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            List<UserType> userTypeList = new ArrayList<>();

                            for (RealmUserType dataModel : results) {
                                userTypeList.add(dataModel.toUserType());
                            }
                            return userTypeList;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

//    Feelings
    public Observable<List<Feeling>> getFeelings() {
        // Emits all feelings in ascending sortOrder and emits again whenever feelings change.
        return Observable.<List<Feeling>>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmFeeling.class)
                        .findAllAsync()
                        .sort("sortOrder", Sort.ASCENDING)
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            List<Feeling> feelingList = new ArrayList<>();

                            for (RealmFeeling dataModel : results) {
                                feelingList.add(dataModel.toFeeling());
                            }
                            return feelingList;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

//    Misc
    public Observable<UserModel> getSingleUser(String id) {
        // Emits the stored user whose id equals id, and emits again when that user changes.
        return Observable.<UserModel>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmUserModel.class)
                        .equalTo("id", id)
                        .findAllAsync()
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            // When no user matches, the mapper returns null. In RxJava 2 that ends
                            // the stream through onError with a NullPointerException instead of
                            // emitting.
                            if(results.size() > 0) {
                                RealmUserModel user = results.first();
                                return user.toUserModel();
                            }
                            return null;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the act whose numeric id matches, and emits again when it changes. A missing act
     * reaches onError the same way as in getSingleUser.
     */
    public Observable<Act> getSingleAct(long id) {
        return Observable.<Act>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmAct.class)
                        .equalTo("id", id)
                        .findAllAsync()
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            if(results.size() > 0) {
                                RealmAct act = results.first();
                                return act.toAct();
                            }
                            return null;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous lookup on the calling thread. The first match is converted with toAct before
     * try-with-resources closes the Realm, because Realm rows cannot be read after their Realm
     * closes. Returns null when no act has this id.
     */
    public Act getAct(long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<RealmAct> results = realm.where(RealmAct.class)
                    .equalTo("id", id)
                    .findAll();

            if(results.size() > 0) {
                RealmAct act = results.first();
                return act.toAct();
            }
            return null;
        }
    }

    //    Act Types
    public Observable<ActType> getSingleType(String code) {
        // Emits the act type whose code equals code exactly. The match is case-sensitive, unlike
        // the menu filter's SO check. A missing code reaches onError as in getSingleUser.
        return Observable.<ActType>create(emitter -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                emitter.setDisposable(realm.where(RealmActType.class)
                        .equalTo("code", code)
                        .findAllAsync()
                        .asFlowable()
                        .filter(results -> results.isLoaded())
                        .filter(results -> results.isValid())
                        .map(results -> {
                            if(results.size() > 0) {
                                RealmActType actType = results.first();
                                return actType.toActType();
                            }
                            return null;
                        })
                        .subscribe(result -> {
                            emitter.onNext(result);
                        }, emitter::onError));
            }
        }).subscribeOn(looperScheduler)
            .unsubscribeOn(looperScheduler)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous lookup by exact code. It converts the first match before the Realm closes and
     * returns null when none exists.
     */
    public ActType getType(String code) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<RealmActType> results = realm.where(RealmActType.class)
                    .equalTo("code", code)
                    .findAll();

            if(results.size() > 0) {
                RealmActType actType = results.first();
                return actType.toActType();
            }
            return null;
        }
    }
}
