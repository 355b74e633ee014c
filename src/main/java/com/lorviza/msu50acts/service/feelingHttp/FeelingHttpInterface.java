/*
 * Retrofit call that loads the list of feelings in one Single response.
 */
package com.lorviza.msu50acts.service.feelingHttp;

import com.lorviza.msu50acts.models.feeling.Feeling;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface FeelingHttpInterface {

    @GET("/api/v1/acts/feelings")
    Single<List<Feeling>> getFeelings();

}
