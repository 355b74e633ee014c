package com.lorviza.msu50acts.utility;

/**
 * Marker for the models shown as rows of the acts list and the slide menu.
 */
public interface ListCellModel {
}
