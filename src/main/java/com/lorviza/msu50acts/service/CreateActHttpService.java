/*
 * Sends act data to the API. addImage scales a picked image, saves it as a file, uploads it as
 * multipart and emits the server's image model, while create and update post a JsonCreateActModel.
 * All three attach the stored access token as a Bearer header and deliver their result on the
 * Android main thread.
 */
package com.lorviza.msu50acts.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorviza.msu50acts.models.createActModels.CreateActImageModel;
import com.lorviza.msu50acts.models.createActModels.JsonCreateActModel;
import com.lorviza.msu50acts.service.createActHttp.CreateActHttpInterface;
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

public class CreateActHttpService {
    public Single<CreateActImageModel> addImage(final Context context, final Uri imageUri) {
        return Single.<File>create(emitter -> {
            // Picasso's blocking get can run here because the subscribeOn further down moves this
            // whole chain, including the load, onto the io scheduler. centerInside shrinks the
            // image to fit within 500 by 500 and keeps its aspect ratio, so a 2000 by 1000 image
            // becomes 500 by 250.
            Bitmap bitmap = Picasso.with(context).load(imageUri).resize(500,500).centerInside().get();
            if (bitmap == null) {
                emitter.onError(new Exception("An error occurred."));
                return;
            }
            // The bitmap is written to a File, and the name of that File becomes the filename of
            // the multipart part below.
            emitter.onSuccess(ImageManager.getFileFromBitmap(context, bitmap));
        })
        .flatMap(file -> {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), fileBody);

            // Here the token is read only when the upload runs, on the io thread, whereas create
            // and update read it at the moment they are called.
            String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
            return HttpClient.msuInstance()
                    .create(CreateActHttpInterface.class)
                    .addImage(body, token)
                    .flatMap(responseModel -> {
                        if (responseModel != null) {
                            return Single.just(responseModel);
                        }
                        else {
                            return null;
                        }
                    });
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the server's completion or error comes back; no created act is returned or stored here.
     */
    public Completable create(JsonCreateActModel createActModel) {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        return HttpClient.msuInstance().create(CreateActHttpInterface.class)
                .create(createActModel, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable update(JsonCreateActModel createActModel) {
        String token = "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        return HttpClient.msuInstance().create(CreateActHttpInterface.class)
                .update(createActModel.id, createActModel, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
