/*
 * Maps each act-type code pushed into typeCode to the ActType from DB.getInstance().getSingleType,
 * merging the lookups with flatMap.
 */
package com.lorviza.msu50acts.fragments.actTypeDetail;

import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.storage.DB;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class ActTypeDetailViewModel {

    Subject<String> typeCode = PublishSubject.create();
    Observable<ActType> result = typeCode.flatMap((code) -> DB.getInstance().getSingleType(code));


}
