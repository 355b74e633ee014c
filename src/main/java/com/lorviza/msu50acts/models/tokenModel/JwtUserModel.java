/*
 * Carries the user data decoded from a token, saves it to preferences and restores it.
 * saveToPreferences writes several fields under their own keys and also the whole object as Moshi
 * JSON. createFromPreferences reads only that JSON copy back and hands it to createFromJson, so
 * the separate keys are never read here.
 */
package com.lorviza.msu50acts.models.tokenModel;

import com.lorviza.msu50acts.models.userType.UserType;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * User information in token.
 */
public class JwtUserModel {

    /**
     * Unique user ID.
     */
    @Json(name = "id")
    public String id;

    /**
     * ISO 8601 date created string
     */
    @Json(name = "created_at_iso")
    public String createdAt;

    /**
     * User email.
     */
    @Json(name = "email")
    public String email;

    /**
     * User name.
     */
    @Json(name = "name")
    public String name;

    /**
     * User biography.
     */
    @Json(name = "bio")
    public String bio;

    /**
     * User photo URL.
     */
    @Json(name = "photo_url")
    public String photoURL;

    /**
     * User type.
     */
    @Json(name = "type")
    public UserType type;

    /**
     * Spartan net id.
     */
    @Json(name = "net_id")
    public String netId;

    /**
     * Array of act type stats.
     */
    @Json(name = "act_stats")
    public JwtActStat[] actStats;

    /**
     * Total number of acts completed.
     */
    @Json(name = "act_count")
    public int actCount;

    /**
     * Total number of hours completed.
     */
    @Json(name = "act_hours")
    public int actHours;

    /**
     * Save user to preferenced for subsequent launches.
     */
    public void saveToPreferences() {

        // Each field goes under its own fixed key, and a null field is passed to the preference
        // store as is.
        PreferenceManager.getInstance().storeStringPreference(
                "CREATED_AT_PREF_KEY", this.createdAt);
        PreferenceManager.getInstance().storeStringPreference(
                "ID_PREF_KEY", this.id);
        PreferenceManager.getInstance().storeStringPreference(
                "EMAIL_PREF_KEY", this.email);
        PreferenceManager.getInstance().storeStringPreference(
                "NAME_PREF_KEY", this.name);
        PreferenceManager.getInstance().storeStringPreference(
                "BIO_PREF_KEY", this.bio);
        PreferenceManager.getInstance().storeStringPreference(
                "PHOTO_URL_PREF_KEY", this.photoURL);
        // type must be non-null here, since its code is read directly; a model without a type
        // throws a NullPointerException at this line, after the keys above are written and before
        // the JSON copy is stored.
        PreferenceManager.getInstance().storeStringPreference(
                "TYPE_PREF_KEY", this.type.code);
        PreferenceManager.getInstance().storeStringPreference(
                "NET_ID_PREF_KEY", this.netId);

        // Save the json string of the user model
        Moshi moshi = new Moshi.Builder().build();
        // The JSON copy under JWT_USER_MODEL_PREF_KEY is what createFromPreferences reads, so a
        // model can only be restored once this step runs.
        JsonAdapter<JwtUserModel> jwtUserModelJsonAdapter = moshi.adapter(JwtUserModel.class);
        String jwtUserModelJson = jwtUserModelJsonAdapter.toJson(this);

        PreferenceManager.getInstance().storeStringPreference("JWT_USER_MODEL_PREF_KEY", jwtUserModelJson);
    }

    /**
     * Parses with a fresh Moshi adapter; on an IOException the trace is printed and null is
     * returned, so callers must handle null.
     */
    public static JwtUserModel createFromJson(String jwtUserModelJson) {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<JwtUserModel> jwtUserModelJsonAdapter = moshi.adapter(JwtUserModel.class);
        JwtUserModel jwtUserModel = null;

        try {
            jwtUserModel = jwtUserModelJsonAdapter.fromJson(jwtUserModelJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jwtUserModel;
    }

    /**
     * Passing null as the lookup default lets a missing entry be detected, and in that case null
     * is returned without parsing.
     */
    public static JwtUserModel createFromPreferences() {

        String jwtUserModelJson = PreferenceManager.getInstance().retrieveStringPreference("JWT_USER_MODEL_PREF_KEY", null);
        if (jwtUserModelJson != null) {
            return createFromJson(jwtUserModelJson);
        } else {
            return null;
        }
    }
}
