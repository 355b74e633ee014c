/*
 * Lets each model name the repository that DB.save passes its list to.
 */
package com.lorviza.msu50acts.storage;

public interface RealmStorable {

    RealmRepository getRepository();

}
