/*
 * Retrofit call for the full list of act types; the path has no leading slash, so Retrofit
 * resolves it against the base URL's path.
 */
package com.lorviza.msu50acts.service.actTypeHttp;

import com.lorviza.msu50acts.models.actType.ActType;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface ActTypeHttpInterface {

    @GET("api/v1/acts/types")
    Single<List<ActType>> getTypes();

}
