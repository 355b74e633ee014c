/*
 * Feeling as parsed from JSON (code, emoji, name and sort order), stored through FeelingRepository
 * after being copied into a RealmFeeling row.
 */
package com.lorviza.msu50acts.models.feeling;

import com.lorviza.msu50acts.storage.RealmRepository;
import com.lorviza.msu50acts.storage.RealmStorable;
import com.squareup.moshi.Json;

public class Feeling implements RealmStorable {

    @Json(name = "code")
    public String code;

    @Json(name = "emoji")
    public String emoji;

    @Json(name = "name")
    public String name;

    @Json(name = "sort_order")
    public int sortOrder;


    public Feeling() {}

    @Override
    public RealmRepository getRepository() {
        // Returns a new repository on each call, which is fine because it holds no state.
        return new FeelingRepository();
    }

    public RealmFeeling toRealmFeeling() {
        // Plain field copy; nothing is written until FeelingRepository inserts it.
        RealmFeeling feeling = new RealmFeeling();
        feeling.code = this.code;
        feeling.emoji = this.emoji;
        feeling.name = this.name;
        feeling.sortOrder = this.sortOrder;

        return feeling;
    }

}
