package com.lorviza.msu50acts.slideMenu;

import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.ListCellModel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Each value emitted on query reloads every act type; the text of the query is ignored.
 */
public class MenuListViewModel {

    //    Data
    public Observable<List<ListCellModel>> results;

    //    Subjects
    public Subject<String> query = PublishSubject.create();

    public MenuListViewModel() {
        // switchMap disposes the previous inner DB stream, so only the latest query's stream emits
        // on later DB changes.
        results = query.switchMap(data -> {
            return DB.getInstance().getAllActTypes();
        }).map(actTypes -> {
            List<ListCellModel> models = new ArrayList<>();
            // Copies into a List<ListCellModel>, because a List<CellActType> cannot be returned in
            // its place.
            models.addAll(actTypes);
            return models;
        });
    }

}
