/*
 * Registers a new account and, on success, treats the reply like a login. It saves the access and
 * refresh tokens, has AppController deserialize the token, and starts Firebase topic tracking
 * through a fresh LoginHttpService, completing on the Android main thread.
 */
package com.lorviza.msu50acts.service;

import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;
import com.lorviza.msu50acts.service.registerHttp.RegisterHttpInterface;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.PreferenceManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RegisterHttpService {
    public Completable register(RegistrationModel registration) {
        return HttpClient.msuInstance().create(RegisterHttpInterface.class)
                .register(registration)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(registerReturn -> {
                    PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", registerReturn.token);
                    PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", registerReturn.refresh);
                    AppController.getInstance(null).deserializeToken();
                    // A new instance still replaces any listener left from an earlier login,
                    // because LoginHttpService keeps its listener holder in a static field.
                    new LoginHttpService().subscribeToTopics();
                    return Completable.complete();
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
