/*
 * Holds one act type's display values for a list row, plus a selected flag the list can toggle.
 */
package com.lorviza.msu50acts.models.actType;

import com.lorviza.msu50acts.utility.ListCellModel;

/**
 * Cell for displaying a RealmActType in a list
 */
public class CellActType implements ListCellModel {

    public String code;
    public String color;
    public String name;
    public int sortOrder;
    /**
     * Set to false by RealmActType.toCellActType.
     */
    public boolean selected;
    public String description;
    public String whyItsImportant;
    public String photoId;
    public String photoUrl;

}
