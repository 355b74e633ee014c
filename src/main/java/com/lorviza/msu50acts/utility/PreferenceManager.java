/*
 * Lazily made singleton that reads and writes strings and booleans in the default shared
 * preferences; setApplicationContext must run before any of them, as each call looks the
 * preferences up through that context.
 */
package com.lorviza.msu50acts.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One instance over the app's default shared preferences; the context is set by MainActivity.
 */
public class PreferenceManager {
    private static PreferenceManager instance;

    private Context applicationContext;

    private PreferenceManager() { }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public SharedPreferences getPreferences() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    public void storeStringPreference(String key, String value) {
        // apply changes the in-memory value at once and writes to disk in the background.
        getPreferences().edit().putString(key, value).apply();
    }

    public String retrieveStringPreference(String key, String defaultValue) {
        // Gives defaultValue when the key is absent.
        return getPreferences().getString(key, defaultValue);
    }

    public void storeBooleanPreference(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean retrieveBooleanPreference(String key) {
        // A key never stored reads as false.
        return getPreferences().getBoolean(key, false);
    }
}
