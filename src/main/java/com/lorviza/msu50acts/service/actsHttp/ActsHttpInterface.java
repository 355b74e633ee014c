/*
 * Retrofit endpoints that list acts, fetch the signed-in user's acts, and delete one act; the two
 * auth calls take the Authorization header value from the caller as given.
 */
package com.lorviza.msu50acts.service.actsHttp;

import com.lorviza.msu50acts.models.act.JsonAct;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ActsHttpInterface {

    /**
     * The fixed query asks for up to 100 acts, deleted ones included; Retrofit adds the after
     * value and leaves it out entirely when it is null.
     */
    @GET("/api/v1/acts?limit=100&withDeleted=Y")
    Single<List<JsonAct>> getActs(@Query("after") String after);

    @GET("/api/v1/auth/acts")
    Single<List<JsonAct>> userActs(@Header("Authorization") String auth);

    @DELETE("/api/v1/auth/acts/delete/{id}")
    Completable deleteAct(@Path("id") String id,
                          @Header("Authorization") String auth);

}
