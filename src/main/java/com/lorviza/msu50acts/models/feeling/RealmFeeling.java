package com.lorviza.msu50acts.models.feeling;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_lorviza_msu50acts_models_feeling_RealmFeelingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted feeling. Its code is unique among stored rows.
 */
public class RealmFeeling extends RealmObject
        implements com_lorviza_msu50acts_models_feeling_RealmFeelingRealmProxyInterface {

    @PrimaryKey
    public String code;

    /**
     * Realm requires emoji and name to be non-null, so a null value fails the write.
     */
    @Required
    public String emoji;

    @Required
    public String name;

    public int sortOrder;


    /**
     * Only Realm proxy instances receive an object context.
     */
    public RealmFeeling() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns a detached Feeling holding a copy of this row's values.
     */
    public Feeling toFeeling() {
        Feeling feeling = new Feeling();
        feeling.code = this.realmGet$code();
        feeling.emoji = this.realmGet$emoji();
        feeling.name = this.realmGet$name();
        feeling.sortOrder = this.realmGet$sortOrder();

        return feeling;
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$emoji() {
        return emoji;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$sortOrder() {
        return sortOrder;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$emoji(String emoji) {
        this.emoji = emoji;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$sortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
