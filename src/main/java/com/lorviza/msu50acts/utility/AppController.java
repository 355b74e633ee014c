package com.lorviza.msu50acts.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.models.tokenModel.TokenDeModel;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: the main activity, the signed-in user kept in preferences, and formatting.
 */
public class AppController {
    /**
     * Made lazily by the first getInstance call.
     */
    private static AppController instance;

    /**
     * The user preferences that JwtUserModel.saveToPreferences writes.
     */
    private static final String[] USER_PREF_KEYS = {"TOKEN_PREF_KEY", "REFRESH_PREF_KEY",
            "CREATED_AT_PREF_KEY", "ID_PREF_KEY", "EMAIL_PREF_KEY", "NAME_PREF_KEY", "BIO_PREF_KEY",
            "PHOTO_URL_PREF_KEY", "TYPE_PREF_KEY", "NET_ID_PREF_KEY", "JWT_USER_MODEL_PREF_KEY"};

    private Context context;
    private MainActivity mainActivity;

    private AppController() { }

    /**
     * Later callers pass null and get the instance made by the first caller.
     */
    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController();
        }
        if (context != null) {
            // Only the application context is kept, so this static never holds an activity.
            // isOnline needs some caller to have passed a non-null context.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Null until setMainActivity runs.
     */
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Decodes the payload of the stored JWT and saves its user to the preferences.
     */
    public void deserializeToken() {
        String token = PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "");
        if (token == null || token.isEmpty()) {
            return;
        }
        try {
            // A JWT is header.payload.signature; index 1 is the payload.
            String payload = token.split("\\.")[1];
            // JWT segments are base64url text without padding.
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // Malformed JSON throws IOException. That is logged, and the preferences stay as they
            // were.
            TokenDeModel tokenDeModel = new Moshi.Builder().build().adapter(TokenDeModel.class)
                    .fromJson(new String(json, StandardCharsets.UTF_8));
            tokenDeModel.userModel.saveToPreferences();
        } catch (IOException e) {
            Log.e("JWT", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Empties the tokens and the stored user, which shows the signed-out state.
     */
    public void clearUser() {
        SharedPreferences.Editor editor = PreferenceManager.getInstance().getPreferences().edit();
        for (String key : USER_PREF_KEYS) {
            // The keys are emptied rather than removed, because userLoggedIn treats "" as signed
            // out.
            editor.putString(key, "");
        }
        editor.apply();
    }

    public boolean userLoggedIn() {
        return !PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", "").isEmpty();
    }

    /**
     * For example 2026-03-05T10:30:00-05:00, in the device's time zone.
     */
    public String getISO8601StringForDate(Date date) {
        // "Z" gives -0500 on every platform; the colon goes between the offset's hours and minutes.
        String text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        // Cuts "-0500" into "-05" and "00", giving "-05:00".
        return text.substring(0, text.length() - 2) + ":" + text.substring(text.length() - 2);
    }

    /**
     * The server's messages for one field, one per line; "" when there are none.
     */
    public String arrayToString(String[] messages) {
        if (messages == null) {
            return "";
        }
        // For example, {"is taken", "too short"} gives "is taken\ntoo short".
        return TextUtils.join("\n", messages);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
