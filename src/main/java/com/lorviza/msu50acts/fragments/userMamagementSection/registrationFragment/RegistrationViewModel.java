/*
 * Turns each string pushed into query into one load of every user type from DB, ignoring the
 * string itself, and emits the loaded types on results as a new ArrayList. Callers must subscribe
 * to results before they push into query.
 */
package com.lorviza.msu50acts.fragments.userMamagementSection.registrationFragment;

import com.lorviza.msu50acts.models.userType.UserType;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class RegistrationViewModel {
    Subject<String> query = PublishSubject.create();
    Observable<List<UserType>> results;


    public RegistrationViewModel() {
        results = query
                .flatMap(term -> DB.getInstance().getAllUserTypes())
                .map(response->{
                    List<UserType> userTypes = new ArrayList<>();
                    userTypes.addAll(response);
                    return userTypes;});
    }


}
