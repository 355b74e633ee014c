/*
 * Checks Facebook sign-in from the drawer. Tapping the Facebook button in the sign-in dialog must
 * leave the drawer showing "Facebook User" with the plus button, and store a server-made email and
 * user type in preferences. Sign-out must then restore "Sign In", hide the plus button and leave
 * each listed preference key reading as empty.
 */
package com.lorviza.msu50acts.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook sign-in stores the server's user; sign-out clears it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    /**
     * The same shared preference store the app writes to, read here to see what sign-in and
     * sign-out left behind.
     */
    private final PreferenceManager prefs = PreferenceManager.getInstance();

    @Test
    public void theFacebookButtonSignsInThroughTheServerAndSignOutClearsTheUser() throws Exception {
        Activity activity = AppTestSupport.launch();
        Button name = activity.findViewById(R.id.profile_name);
        View plus = activity.findViewById(R.id.plus_button);
        name.performClick();
        AppTestSupport.waitFor("the sign-in choices", () -> signIn(activity) != null && signIn(activity).getView() != null
                && signIn(activity).getView().findViewById(R.id.facebook_login_btn) != null);
        signIn(activity).getView().findViewById(R.id.facebook_login_btn).performClick();

        // Both conditions are needed: the name shows the server's user, and the dialog tagged
        // "UserManagement" has closed.
        AppTestSupport.waitFor("the sign-in", () -> "Facebook User".contentEquals(name.getText()) && signIn(activity) == null);
        assertEquals(View.VISIBLE, plus.getVisibility());
        // The stored email is expected to follow the "fb-…@example.com" form, not an address typed
        // by the user.
        assertTrue(prefs.retrieveStringPreference("EMAIL_PREF_KEY", "").matches("fb-\\w+@example.com"));
        assertEquals("CM", prefs.retrieveStringPreference("TYPE_PREF_KEY", ""));

        activity.findViewById(R.id.profile_sign_out).performClick();
        AppTestSupport.waitFor("the sign-out", () -> "Sign In".contentEquals(name.getText()));
        assertEquals(View.GONE, plus.getVisibility());
        for (String key : new String[]{"TOKEN_PREF_KEY", "REFRESH_PREF_KEY", "ID_PREF_KEY", "EMAIL_PREF_KEY",
                "TYPE_PREF_KEY", "JWT_USER_MODEL_PREF_KEY"}) {
            // The key is the failure message, so a leftover value names the key that was not
            // cleared. The default "" means a removed key passes as well.
            assertEquals(key, "", prefs.retrieveStringPreference(key, ""));
        }
    }

    private static Fragment signIn(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("UserManagement");
    }
}
