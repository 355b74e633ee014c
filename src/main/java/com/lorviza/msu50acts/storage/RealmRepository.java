/*
 * Contract for saving a list of storable objects with a truncate flag; each implementation decides
 * what the flag does.
 */
package com.lorviza.msu50acts.storage;

import java.util.List;

public interface RealmRepository {

    void store(List<? extends RealmStorable> objects, boolean truncate);

}
