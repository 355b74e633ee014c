/*
 * Downloads all feelings on the io scheduler, saves them through DB.getInstance().store, and
 * reports only success or failure on the Android main thread once the returned Completable is
 * subscribed.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.service.feelingHttp.FeelingHttpInterface;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FeelingHttpService {
    public Completable getAll() {
        return HttpClient.msuInstance().create(FeelingHttpInterface.class)
                .getFeelings()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(feelings -> {
                    DB.getInstance().store(feelings);
                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
