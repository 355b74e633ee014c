/*
 * List cell model that carries only a name string.
 */
package com.lorviza.msu50acts.models.actType;

import com.lorviza.msu50acts.utility.ListCellModel;

public class HomeCellType implements ListCellModel {

    public String name;
}
