/*
 * A profile list cell that copies the act count, act hours and ISO creation date from a user model
 * and turns that date into a label of the form "Since <month> <year>".
 */
package com.lorviza.msu50acts.models.userModel;

import com.lorviza.msu50acts.models.tokenModel.JwtUserModel;
import com.lorviza.msu50acts.utility.ProfileListCell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileHeaderCellModel implements ProfileListCell {
    public int actCount = 0;
    public int actHours = 0;
    public String createdAt; // ISO date

    /**
     * A null user model leaves both counts at zero and the date null, so the label also ends up
     * null.
     */
    public ProfileHeaderCellModel(JwtUserModel userModel) {
        if (userModel != null) {
            this.actCount = userModel.actCount;
            this.actHours = userModel.actHours;
            this.createdAt = userModel.createdAt;
        }
    }

    public Date getCreatedAtDate() {
        // A null or empty string yields null, and so does one that fails to parse, after its trace
        // is printed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
        if (this.createdAt != null && !this.createdAt.isEmpty()) {
            try {
                return simpleDateFormat.parse(this.createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String getFormatedAccountSince() {
        Date createdAtDate = this.getCreatedAtDate();
        if (createdAtDate != null) {
            // The month name follows the device's default locale, so the label text changes with
            // device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

            return "Since " + simpleDateFormat.format(createdAtDate);
        }
        return null;
    }
}
