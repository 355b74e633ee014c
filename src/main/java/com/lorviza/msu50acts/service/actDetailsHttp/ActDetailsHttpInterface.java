/*
 * Retrofit call that fetches one act by its id as a JsonAct, delivered once through an RxJava
 * Single.
 */
package com.lorviza.msu50acts.service.actDetailsHttp;

import com.lorviza.msu50acts.models.act.JsonAct;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ActDetailsHttpInterface {

    @GET("/api/v1/acts/{id}")
    Single<JsonAct> getAct(@Path("id") String id);

}
