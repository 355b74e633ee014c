/*
 * Retrofit endpoints for password login, third-party login and token refresh, each returning a
 * TokenModel, plus a forgot-password request that completes with no body. None of these calls
 * takes an Authorization header.
 */
package com.lorviza.msu50acts.service.loginHttp;

import com.lorviza.msu50acts.models.loginModel.ForgotPasswordModel;
import com.lorviza.msu50acts.models.loginModel.LoginModel;
import com.lorviza.msu50acts.models.loginModel.RefreshModel;
import com.lorviza.msu50acts.models.loginModel.ThirdPartyLoginModel;
import com.lorviza.msu50acts.models.tokenModel.TokenModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginHttpInterface {

    /**
     * Only login sets the Content-Type header by annotation; the paths have no leading slash, so
     * they resolve against the base URL's path.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/login")
    Single<TokenModel> login(@Body LoginModel loginModel);

    @POST("api/v1/login/third-party")
    Single<TokenModel> thirdPartyLogin(@Body ThirdPartyLoginModel loginModel);

    /**
     * Sends a RefreshModel body and expects a new TokenModel in return.
     */
    @POST("api/v1/refresh")
    Single<TokenModel> refresh(@Body RefreshModel refreshModel);

    @POST("api/v1/forgot/password")
    Completable forgotPassword(@Body ForgotPasswordModel forgotPasswordModel);
}
