/*
 * Downloads the full act type list on the io scheduler, persists it through
 * DB.getInstance().store, and reports only completion or error on the main thread. The request is
 * not sent until the returned Completable is subscribed.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.service.actTypeHttp.ActTypeHttpInterface;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActTypeHttpService {
    public Completable getAll() {
        return HttpClient.msuInstance().create(ActTypeHttpInterface.class)
                .getTypes()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(jsonActTypes -> {
                    DB.getInstance().store(jsonActTypes);
                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
