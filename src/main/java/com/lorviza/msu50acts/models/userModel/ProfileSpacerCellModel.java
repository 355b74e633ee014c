package com.lorviza.msu50acts.models.userModel;

import com.lorviza.msu50acts.utility.ProfileListCell;

/**
 * A profile list cell that carries no data of its own.
 */
public class ProfileSpacerCellModel implements ProfileListCell {
}
