/*
 * Realm-stored feeling row keyed by its code, which converts back into the plain Feeling model.
 */
package com.lorviza.msu50acts.models.feeling;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class RealmFeeling extends RealmObject {

    @PrimaryKey
    public String code;

    /**
     * Realm rejects a null emoji or name, so both must be set before the row is inserted.
     */
    @Required
    public String emoji;

    @Required
    public String name;

    public int sortOrder;


    public Feeling toFeeling() {
        Feeling feeling = new Feeling();
        feeling.code = this.code;
        feeling.emoji = this.emoji;
        feeling.name = this.name;
        feeling.sortOrder = this.sortOrder;

        return feeling;
    }

}
