/*
 * Fetches one act by id over HTTP on the io scheduler and hands the response to
 * DB.getInstance().store. It signals only completion or error on the Android main thread, and the
 * act itself is never passed to the subscriber.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.service.actDetailsHttp.ActDetailsHttpInterface;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActDetailsHttpService {
    public Completable getOne(String actId) {
        return HttpClient.msuInstance().create(ActDetailsHttpInterface.class)
                .getAct(actId)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(act -> {
                    DB.getInstance().store(act);
                    return Completable.complete();
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
