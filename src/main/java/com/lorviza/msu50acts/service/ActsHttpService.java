/*
 * Wraps three act endpoints as Completables that run on the io scheduler and report on the Android
 * main thread. A list fetch and a per-user fetch both store their responses through DB, while a
 * delete only forwards the server's result. The per-user fetch and the delete send the token saved
 * under TOKEN_PREF_KEY as a Bearer header.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.service.actsHttp.ActsHttpInterface;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.PreferenceManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActsHttpService {
    public Completable getAll() {
        return HttpClient.msuInstance().create(ActsHttpInterface.class)
                .getActs(DB.getInstance().mostRecentUpdateDate())
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(jsonActList -> {
                    DB.getInstance().store(jsonActList);
                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable userActs() {
        // The token is read when userActs is called, so a token refreshed between this call and
        // subscription is not picked up.
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        return HttpClient.msuInstance().create(ActsHttpInterface.class)
                .userActs(token)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(jsonUserActModelList -> {
                    DB.getInstance().store(jsonUserActModelList);
                    return Completable.complete();
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable delete(String actId) {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        return HttpClient.msuInstance().create(ActsHttpInterface.class)
                .deleteAct(actId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
