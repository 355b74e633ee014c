/*
 * Retrofit call that posts a RegistrationModel and returns the server's RegisterReturn in a
 * Single.
 */
package com.lorviza.msu50acts.service.registerHttp;

import com.lorviza.msu50acts.models.registerReturn.RegisterReturn;
import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RegisterHttpInterface {

    /**
     * Sets the JSON content type explicitly; the relative path resolves against the base URL's
     * path.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/register")
    Single<RegisterReturn> register(@Body RegistrationModel user);

}
