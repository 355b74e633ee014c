package com.lorviza.msu50acts.utility;

/**
 * Marker for the models shown as rows of the profile acts list.
 */
public interface ProfileListCell {
}
