package com.lorviza.msu50acts.models.userModel;

import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.tokenModel.JwtActStat;
import com.lorviza.msu50acts.utility.ProfileListCell;

/**
 * A profile list cell pairing one act type's stats from the token with its ActType.
 */
public class ProfileStatCellModel implements ProfileListCell {

    public String code;
    public int acts = 0;
    public int hours = 0;
    public ActType actType;

    /**
     * A null stat leaves code null and acts and hours at zero, while actType is kept either way.
     */
    public ProfileStatCellModel(JwtActStat jwtActStat, ActType actType) {
        if (jwtActStat != null) {
            this.code = jwtActStat.code;
            this.acts = jwtActStat.acts;
            this.hours = jwtActStat.hours;
        }

        this.actType = actType;
    }
}
