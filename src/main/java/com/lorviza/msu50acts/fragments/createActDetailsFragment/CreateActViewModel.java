package com.lorviza.msu50acts.fragments.createActDetailsFragment;

import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class CreateActViewModel {
    public Subject<String> query = PublishSubject.create();

    /**
     * Each value pushed to query starts a new act-type read in place of the previous one; the text
     * itself is ignored, so the subject works only as a refresh trigger. The list is copied into a
     * fresh ArrayList before it is emitted.
     */
    public Observable<List<ActType>> actTypes = query.switchMap(s -> DB.getInstance().getActTypes()).map((list) -> {
        List<ActType> newObj = new ArrayList<>();
        newObj.addAll(list);
        return newObj;
    });

    /**
     * Feelings are refreshed by the same query pushes as act types, and each emitted list is
     * likewise a new copy.
     */
    public Observable<List<Feeling>> feelings = query.switchMap(s -> DB.getInstance().getFeelings()).map((list) -> {
        List<Feeling> feelingsObj = new ArrayList<>();
        feelingsObj.addAll(list);
        return feelingsObj;
    });

}
