/*
 * Retrofit endpoints that create an act, update an act, and upload an act picture. Each call sends
 * the caller's Authorization header value unchanged.
 */
package com.lorviza.msu50acts.service.createActHttp;

import com.lorviza.msu50acts.models.createActModels.CreateActImageModel;
import com.lorviza.msu50acts.models.createActModels.JsonCreateActModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface CreateActHttpInterface {

    @POST("/api/v1/auth/acts/create")
    Completable create(@Body JsonCreateActModel act, @Header("Authorization") String auth);

    /**
     * Create and update both return a Completable, so any response body is ignored; here the id is
     * an int placed in the path.
     */
    @PUT("/api/v1/auth/acts/update/{id}")
    Completable update(@Path("id") int id, @Body JsonCreateActModel act, @Header("Authorization") String auth);

    /**
     * Sends the picture as a single multipart part and returns the server's reply as a
     * CreateActImageModel.
     */
    @Multipart
    @POST("/api/v1/auth/acts/picture")
    Single<CreateActImageModel> addImage(@Part MultipartBody.Part picture,
                                            @Header("Authorization") String authorization);

}
