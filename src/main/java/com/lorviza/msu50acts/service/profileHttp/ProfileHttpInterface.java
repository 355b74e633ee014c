/*
 * Retrofit endpoints for the signed-in user's profile. They list the user's acts, upload a profile
 * photo, update profile details, and delete the account. Each call passes the caller's
 * Authorization header value unchanged.
 */
package com.lorviza.msu50acts.service.profileHttp;

import com.lorviza.msu50acts.models.act.JsonAct;
import com.lorviza.msu50acts.models.registrationModel.ProfileModel;
import com.lorviza.msu50acts.models.tokenModel.TokenModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ProfileHttpInterface {

    /**
     * Sends a POST to the same path that ActsHttpInterface.userActs reads with GET.
     */
    @POST("/api/v1/auth/acts")
    Single<List<JsonAct>> acts(@Header("Authorization") String auth);

    /**
     * The photo upload and the profile update both return a TokenModel instead of completing
     * empty.
     */
    @Multipart
    @POST("/api/v1/auth/profile/picture")
    Single<TokenModel> updateImage(@Part MultipartBody.Part photo,
                                   @Header("Authorization")String authorization);

    @DELETE("/api/v1/auth/profile/delete")
    Completable deleteAccount(@Header("Authorization") String auth);

    /**
     * Sends the ProfileModel as the request body.
     */
    @POST("/api/v1/auth/profile/update")
    Single<TokenModel> update(@Body ProfileModel profileModel,
                                  @Header("Authorization")String authorization);

}
