/*
 * Retrofit call that loads the list of user types in one Single response.
 */
package com.lorviza.msu50acts.service.userTypesHttp;

import com.lorviza.msu50acts.models.userType.UserType;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface UserTypesHttpInterface {

    @GET("/api/v1/user/types")
    Single<List<UserType>> getUserTypes();

}
