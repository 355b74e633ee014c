/*
 * Turns search text pushed into query into a list of acts: switchMap drops the previous lookup
 * whenever new text arrives. typeCode and userId are read at each emission, not when the chain is
 * built, and a non-null userId selects that user's acts instead of the type-and-text filter.
 */
package com.lorviza.msu50acts.fragments.actsListFragment;

import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.ListCellModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class ActsListViewModel {

    Subject<String> query = PublishSubject.create();

    String typeCode;
    String userId;

    Observable<List<ListCellModel>> results = query.switchMap((text)-> {
        if (userId != null) {
            return DB.getInstance().getUserActs(userId);
        }

        return DB.getInstance().getAllActs(typeCode, text);
    }).map((list)-> {
        List<ListCellModel> newList = new ArrayList<>();
        newList.addAll(list);
        return newList;
    });

}
