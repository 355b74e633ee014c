/*
 * Profile calls against the API. updateImage resizes and uploads a picked photo and update sends
 * edited profile fields; both replace the stored access token with the one in the reply and have
 * AppController deserialize it. acts downloads the user's acts into DB, and delete removes the
 * account. Each sends the stored token as a Bearer header and delivers completion or error on the
 * Android main thread.
 */
package com.lorviza.msu50acts.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorviza.msu50acts.models.registrationModel.ProfileModel;
import com.lorviza.msu50acts.service.profileHttp.ProfileHttpInterface;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.ImageManager;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.squareup.picasso.Picasso;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileHttpService {
    public Completable updateImage(Context context, Uri imageUri) {
        return Single.<File>create(emitter -> {
            // The blocking load runs on the io scheduler set by the subscribeOn below.
            // centerInside keeps the aspect ratio, so a 1000 by 2000 photo comes out 250 by 500.
            Bitmap bitmap = Picasso.with(context).load(imageUri).resize(500,500).centerInside().get();
            if (bitmap == null) {
                emitter.onError(new Exception("An error occurred."));
                return;
            }
            emitter.onSuccess(ImageManager.getFileFromBitmap(context, bitmap));

        })
        .flatMapCompletable(file -> {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), fileBody);

            // The token is read inside flatMapCompletable, so it is taken when the upload runs
            // rather than when updateImage is called.
            String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
            return HttpClient.msuInstance()
                        .create(ProfileHttpInterface.class)
                        .updateImage(body, token)
                        .flatMapCompletable(tokenModel -> {
                            //Store the new token
                            PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", tokenModel.token);
                            // Only the access token is replaced here; the refresh token saved at
                            // login stays as it was, and topic subscriptions are not recomputed.
                            AppController.getInstance(null).deserializeToken();

                            return Completable.complete();
                        });
            }
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable update(ProfileModel profileModel) {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
                // Here subscribeOn comes after flatMapCompletable, but the request and the token
                // save still run on the io scheduler, because subscribeOn applies to the whole
                // upstream chain.
                return HttpClient.msuInstance()
                        .create(ProfileHttpInterface.class)
                        .update(profileModel, token)
                        .flatMapCompletable(tokenModel -> {
                            //Store the new token
                            PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", tokenModel.token);
                            AppController.getInstance(null).deserializeToken();

                            return Completable.complete();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable acts() {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        return HttpClient.msuInstance()
                .create(ProfileHttpInterface.class)
                .acts(token)
                .flatMapCompletable(acts -> {
                    // The response is stored through DB as received; the Completable carries no
                    // data back to the subscriber.
                    DB.getInstance().store(acts);
                    return Completable.complete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable delete() {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        // Only the server's result is forwarded; the stored tokens and local data are not changed
        // by this method.
        return HttpClient.msuInstance()
                .create(ProfileHttpInterface.class)
                .deleteAccount(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
