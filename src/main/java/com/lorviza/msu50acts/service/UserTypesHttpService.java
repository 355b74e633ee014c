/*
 * Fetches all user types on the io scheduler, passes the list to DB.getInstance().store, and
 * completes on the Android main thread. No data reaches the subscriber, which only learns of
 * success or failure.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.service.userTypesHttp.UserTypesHttpInterface;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserTypesHttpService {
    public Completable getAll() {
        return HttpClient.msuInstance().create(UserTypesHttpInterface.class)
                .getUserTypes()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(userTypes -> {
                    DB.getInstance().store(userTypes);
                    return Completable.complete();
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
