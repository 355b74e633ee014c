/*
 * Handles authentication calls. Password, Facebook and refresh logins each save the returned
 * access and refresh tokens to preferences, have AppController deserialize the new token and
 * re-run subscribeToTopics, while forgotPassword only forwards the server's result.
 * subscribeToTopics listens to the stored JWT user model and keeps the device's Firebase topic
 * subscriptions in step with the user's act hours. Every network call runs on the io scheduler and
 * completes on the Android main thread.
 */
package com.lorviza.msu50acts.service;

import android.util.Log;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorviza.msu50acts.models.loginModel.ForgotPasswordModel;
import com.lorviza.msu50acts.models.loginModel.LoginModel;
import com.lorviza.msu50acts.models.loginModel.RefreshModel;
import com.lorviza.msu50acts.models.loginModel.ThirdPartyLoginModel;
import com.lorviza.msu50acts.models.tokenModel.JwtUserModel;
import com.lorviza.msu50acts.service.loginHttp.LoginHttpInterface;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.PreferenceManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class LoginHttpService {
    /**
     * Holds the listener of the latest subscribeToTopics call, shared by all instances.
     */
    private static final CompositeDisposable topicsDisposable = new CompositeDisposable();

    public Completable login(LoginModel login) {
        return HttpClient.msuInstance().create(LoginHttpInterface.class)
                .login(login)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(tokenModel -> {
                    // Both tokens are written before deserializeToken and subscribeToTopics run.
                    // This all happens on the io thread inside flatMapCompletable, so the stored
                    // tokens are in place by the time the subscriber sees completion on the main
                    // thread.
                    PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", tokenModel.token);
                    PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", tokenModel.refresh);

                    AppController.getInstance(null).deserializeToken();
                    subscribeToTopics();

                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable facebookLogin(String token) {
        LoginHttpInterface loginHttpInterface = HttpClient.msuInstance().create(LoginHttpInterface.class);

        // The given token is wrapped in a ThirdPartyLoginModel, and the reply is handled the same
        // way as a password login.
        ThirdPartyLoginModel model = new ThirdPartyLoginModel();
        model.token = token;

        return loginHttpInterface.thirdPartyLogin(model)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(tokenModel -> {
                    PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", tokenModel.token);
                    PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", tokenModel.refresh);

                    AppController.getInstance(null).deserializeToken();
                    subscribeToTopics();

                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable refresh() {
        RefreshModel model = new RefreshModel();
        // The refresh token saved by the last login or refresh is sent, and both stored tokens are
        // then overwritten with the values in the reply.
        model.refreshToken = PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", "");

        return HttpClient.msuInstance().create(LoginHttpInterface.class)
                .refresh(model)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(tokenModel -> {
                    PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", tokenModel.token);
                    PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", tokenModel.refresh);

                    AppController.getInstance(null).deserializeToken();
                    subscribeToTopics();

                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable forgotPassword(ForgotPasswordModel model) {
        return HttpClient.msuInstance().create(LoginHttpInterface.class)
                .forgotPassword(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * RxSharedPreferences emits the current value of JWT_USER_MODEL_PREF_KEY at once and again on
     * every change, so the topic subscriptions are recomputed whenever the stored user model
     * changes.
     */
    public void subscribeToTopics() {
        RxSharedPreferences rxPreferences = RxSharedPreferences.create(PreferenceManager.getInstance().getPreferences());

        // The previous call's listener is released, so only one listener lives at a time.
        topicsDisposable.clear();
        // Any error thrown in the listener, such as a failed parse, is logged under RX_JWT and
        // ends this listener. Topics then stop updating until subscribeToTopics is called again.
        topicsDisposable.add(rxPreferences.getString("JWT_USER_MODEL_PREF_KEY").asObservable().subscribe(prefString -> {
            JwtUserModel jwtUserModel = JwtUserModel.createFromJson(prefString);
            // Only users whose type code equals ST, in any letter case, get topic changes; for all
            // other users, existing subscriptions are left untouched.
            if (jwtUserModel.type.code.equalsIgnoreCase("ST")) {
                // Stay subscribed to each milestone topic until its hour count has been passed
                int hoursCompleted = jwtUserModel.actHours;
                // Take a user with 40 hours: 40 is above 25, so topic 25 is unsubscribed, but it
                // is at most 50 and at most 75, so those two topics stay subscribed. With exactly
                // 25 hours the user is still subscribed to 25, because the test is <=.
                if (hoursCompleted <= 25) { FirebaseMessaging.getInstance().subscribeToTopic("25"); }
                else { FirebaseMessaging.getInstance().unsubscribeFromTopic("25"); }
                if (hoursCompleted <= 50) { FirebaseMessaging.getInstance().subscribeToTopic("50"); }
                else { FirebaseMessaging.getInstance().unsubscribeFromTopic("50"); }
                if (hoursCompleted <= 75) { FirebaseMessaging.getInstance().subscribeToTopic("75"); }
                else { FirebaseMessaging.getInstance().unsubscribeFromTopic("75"); }
            }
        }, error -> Log.e("RX_JWT", "ERROR: " + error.getMessage())));
    }
}
