/*
 * Robolectric tests that drive the sign-in dialog opened from the drawer's profile button through
 * its login, register and forgot-password screens, and then sign-out. Most tests first submit
 * empty or wrong input and check the per-field error labels, then submit valid input and check
 * that the dialog closes, a toast appears and the drawer shows the signed-in state. Accounts with
 * the password "password1" are created straight over HTTP, and random emails keep repeated runs
 * from colliding. Two tests use an ActivityController to pause and resume or recreate the activity
 * while a request is pending. One test installs a global RxJava error handler, and tearDown
 * removes it.
 */
package com.lorviza.msu50acts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.utility.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;

/** The sign-in dialog's login, register and forgot-password screens, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {
    @After
    public void tearDown() {
        // The handler installed by anAnswerArrivingAfterTheScreenIsGoneIsDropped is JVM-wide, so
        // it is reset here; otherwise later tests would have RxJava errors silently collected
        // instead of reported.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void loginShowsTheServersErrorsThenSignsIn() throws Exception {
        Activity activity = AppTestSupport.launch();
        String email = account("Lee Login");
        View dialog = openSignIn(activity, R.id.login_btn);
        View emailErrors = dialog.findViewById(R.id.email_errors);

        dialog.findViewById(R.id.login_btn).performClick();
        // The first tap sends empty fields. text() returns null for a hidden label, so each
        // assertEquals checks both that the label is shown and what it says.
        AppTestSupport.waitFor("the field errors", () -> emailErrors.getVisibility() == View.VISIBLE);
        assertEquals("The email field is required.", text(dialog, R.id.email_errors));
        assertEquals("The password field is required.", text(dialog, R.id.password_errors));

        type(dialog, R.id.email_editText, email);
        type(dialog, R.id.password_editText, "wrong-password");
        dialog.findViewById(R.id.login_btn).performClick();
        // The wrong password produces a refusal under the password field. The email label must now
        // be hidden, so the errors from the earlier submit must have been cleared.
        AppTestSupport.waitFor("the refusal", () -> "Invalid email or password.".equals(text(dialog, R.id.password_errors)));
        assertEquals(View.GONE, emailErrors.getVisibility());

        type(dialog, R.id.password_editText, "password1");
        dialog.findViewById(R.id.login_btn).performClick();
        // The dialog counts as closed once the fragment tagged "UserManagement" can no longer be
        // found.
        AppTestSupport.waitFor("the dialog to close", () -> signIn(activity) == null);
        assertEquals("You have successfully logged in.", ShadowToast.getTextOfLatestToast());
        Button name = activity.findViewById(R.id.profile_name);
        // getText() returns a CharSequence, so contentEquals compares it with the expected name.
        AppTestSupport.waitFor("the user's name", () -> "Lee Login".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plus_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sign_out_area).getVisibility());
    }

    @Test
    public void registerShowsFieldErrorsThenSignsTheNewStudentInAndSignOutSignsOut() throws Exception {
        Activity activity = AppTestSupport.launch();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Clearing the three topics first means the containsAll check after registration can only
        // pass if signing in subscribes to them again.
        for (String topic : new String[]{"25", "50", "75"}) {
            messaging.unsubscribeFromTopic(topic);
        }
        View dialog = openSignIn(activity, R.id.registration_btn);
        Spinner types = dialog.findViewById(R.id.user_type_spinner);
        // The wait requires more than one entry because position 0 acts as "no type": selecting it
        // later brings back "The user type field is required."
        AppTestSupport.waitFor("the user types", () -> types.isEnabled() && types.getCount() > 1);
        int student = 0;
        // This finds the position of "Student". If no entry matches, student stays 0, the no-type
        // position.
        for (int i = 0; i < types.getCount(); i++) {
            if ("Student".equals(String.valueOf(types.getItemAtPosition(i)))) {
                student = i;
            }
        }

        // Name, email and net id are left empty and the confirmation differs. "password1" is nine
        // characters long, so the password itself draws no error.
        type(dialog, R.id.password_editText, "password1");
        type(dialog, R.id.confirm_password_editText, "password2");
        // Student is chosen so that the missing net id gives the students-only error.
        types.setSelection(student);
        dialog.findViewById(R.id.register_btn).performClick();
        View nameErrors = dialog.findViewById(R.id.name_errors);
        AppTestSupport.waitFor("the field errors", () -> nameErrors.getVisibility() == View.VISIBLE);
        assertEquals("The name field is required.", text(dialog, R.id.name_errors));
        assertEquals("The email field is required.", text(dialog, R.id.email_errors));
        assertEquals("The password confirmation does not match.", text(dialog, R.id.password_confirmation_errors));
        assertEquals("The net id field is required for students.", text(dialog, R.id.netid_errors));
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.password_errors).getVisibility());

        type(dialog, R.id.name_editText, "Robin Register");
        type(dialog, R.id.netid_editText, "robinreg");
        // A fresh random email avoids the "already taken" error when earlier runs share the same
        // server.
        type(dialog, R.id.email_editText, unique());
        type(dialog, R.id.confirm_password_editText, "password1");
        // All other fields are now valid, so the only error left comes from going back to position
        // 0.
        types.setSelection(0);
        dialog.findViewById(R.id.register_btn).performClick();
        View typeErrors = dialog.findViewById(R.id.user_type_errors);
        AppTestSupport.waitFor("the user type error", () -> typeErrors.getVisibility() == View.VISIBLE);
        assertEquals("The user type field is required.", text(dialog, R.id.user_type_errors));
        // The net id label is hidden again because the field now holds "robinreg" and the errors
        // from the previous submit were cleared.
        assertEquals(null, text(dialog, R.id.netid_errors));

        types.setSelection(student);
        dialog.findViewById(R.id.register_btn).performClick();
        AppTestSupport.waitFor("the dialog to close", () -> signIn(activity) == null);
        assertEquals("You have successfully registered.", ShadowToast.getTextOfLatestToast());
        Button name = activity.findViewById(R.id.profile_name);
        AppTestSupport.waitFor("the new user's name", () -> "Robin Register".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sign_out_area).getVisibility());
        // Registration must have subscribed to all three topics that were cleared at the start.
        assertTrue(messaging.getTopics().containsAll(Arrays.asList("25", "50", "75")));

        activity.findViewById(R.id.profile_sign_out).performClick();
        AppTestSupport.waitFor("the signed-out drawer", () -> "Sign In".contentEquals(name.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_sign_out_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.plus_button).getVisibility());
        // The default is "", so this passes whether the token key was removed or set to an empty
        // string.
        assertEquals("", PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", ""));
    }

    @Test
    public void forgotPasswordShowsTheEmailErrorThenSendsTheEmail() throws Exception {
        Activity activity = AppTestSupport.launch();
        String email = account("Fran Forgot");
        View dialog = openSignIn(activity, R.id.forgot_password_btn);

        // A random address has no account, which brings both the email-specific error and the
        // general validation_message label.
        type(dialog, R.id.email, unique());
        dialog.findViewById(R.id.submit_button).performClick();
        View error = dialog.findViewById(R.id.email_error);
        AppTestSupport.waitFor("the email error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("We can't find a user with that email address.", text(dialog, R.id.email_error));
        assertEquals(activity.getString(R.string.validation_message), text(dialog, R.id.error));

        // This email comes from account(), so the request goes through and the dialog closes.
        type(dialog, R.id.email, email);
        dialog.findViewById(R.id.submit_button).performClick();
        AppTestSupport.waitFor("the dialog to close", () -> signIn(activity) == null);
        assertEquals("Request submitted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerTappedBeforeTheTypesLoadShowsTheErrorsAndAPauseKeepsTheChosenType() throws Exception {
        AppTestSupport.startBackend();
        // An ActivityController, not launch(), keeps the handle needed for pause() and resume()
        // below.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().findViewById(R.id.profile_name).performClick();
        AppTestSupport.waitFor("the sign-in dialog", () -> signIn(app.get()) != null && signIn(app.get()).getView() != null
                && signIn(app.get()).getView().findViewById(R.id.registration_btn) != null);
        View dialog = signIn(app.get()).getView();
        dialog.findViewById(R.id.registration_btn).performClick();
        // Running the child fragment transaction at once puts register_btn in place with no looper
        // wait beforehand, so the tap is not preceded by time in which the user types could
        // arrive.
        signIn(app.get()).getChildFragmentManager().executePendingTransactions();
        dialog.findViewById(R.id.register_btn).performClick();
        View typeErrors = dialog.findViewById(R.id.user_type_errors);
        AppTestSupport.waitFor("the user type error", () -> typeErrors.getVisibility() == View.VISIBLE);
        assertEquals("The user type field is required.", text(dialog, R.id.user_type_errors));

        Spinner types = dialog.findViewById(R.id.user_type_spinner);
        // More than two entries are needed because position 2 is selected next.
        AppTestSupport.waitFor("the user types", () -> types.isEnabled() && types.getCount() > 2);
        types.setSelection(2);
        // getSelectedItem() is compared with a String, so the spinner's items are expected to be
        // the type names themselves.
        AppTestSupport.waitFor("the choice", () -> "Faculty".equals(types.getSelectedItem()));
        // After the pause and resume the spinner is disabled and re-enabled, and the earlier
        // choice must still be selected.
        app.pause().resume();
        AppTestSupport.waitFor("the user types again", types::isEnabled);
        assertEquals("Faculty", types.getSelectedItem());
    }

    @Test
    public void anAnswerArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver, for example to a disposed subscriber, go into this
        // list instead of the default handler, which rethrows them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        String email = account("Rory Rotate");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = openSignIn(app.get(), R.id.login_btn);
        type(dialog, R.id.email_editText, email);
        type(dialog, R.id.password_editText, "password1");
        dialog.findViewById(R.id.login_btn).performClick();
        // The activity is recreated while the login request is still pending, so its answer
        // reaches a screen that no longer exists.
        app.recreate();
        waitForTheAnswer();
        assertEquals("[]", crashes.toString());
        // After recreation the dialog is found again by tag in the new activity. It shows the
        // sign-in choices again, not the login form that was open before.
        View restored = signIn(app.get()).getView();
        assertTrue(restored.findViewById(R.id.facebook_login_btn) != null);

        restored.findViewById(R.id.forgot_password_btn).performClick();
        AppTestSupport.waitFor("the forgot-password screen", () -> restored.findViewById(R.id.submit_button) != null);
        type(restored, R.id.email, email);
        restored.findViewById(R.id.submit_button).performClick();
        // Cancel is tapped right after submit, so the forgot-password answer arrives after the
        // dialog is gone. That late answer must not reopen the dialog or raise an error.
        restored.findViewById(R.id.cancel_btn).performClick();
        waitForTheAnswer();
        assertEquals(null, signIn(app.get()));
        assertEquals("[]", crashes.toString());
    }

    /** Runs the main looper for a second, long enough for the backend's answer to arrive. */
    private static void waitForTheAnswer() {
        // For example, if called at t ms, waitFor keeps going until the clock passes t + 1000.
        long end = System.currentTimeMillis() + 1000;
        AppTestSupport.waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** Taps the drawer's "Sign In" and then the given button of the sign-in choices; returns the dialog's view. */
    private static View openSignIn(Activity activity, int choice) {
        // The profile name button in the drawer opens the dialog. The wait also needs the chosen
        // button to exist, because the dialog's view is built after the fragment is added.
        activity.findViewById(R.id.profile_name).performClick();
        AppTestSupport.waitFor("the sign-in dialog", () -> signIn(activity) != null && signIn(activity).getView() != null
                && signIn(activity).getView().findViewById(choice) != null);
        View dialog = signIn(activity).getView();
        dialog.findViewById(choice).performClick();
        // The choice screen holds facebook_login_btn. Once it is gone, the chosen screen has
        // replaced it inside the same dialog view, so the returned view stays valid for later
        // lookups.
        AppTestSupport.waitFor("the chosen screen", () -> dialog.findViewById(R.id.facebook_login_btn) == null);
        return dialog;
    }

    private static DialogFragment signIn(Activity activity) {
        // This uses the framework FragmentManager, matching android.app.DialogFragment. It returns
        // null when no dialog is open.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("UserManagement");
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null for both INVISIBLE and GONE, so a hidden label never counts as showing
        // stale text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String unique() {
        // A random UUID makes the address unique on every call, so it never matches an existing
        // account.
        return "ui-" + UUID.randomUUID() + "@example.com";
    }

    /** Registers an account with the password "password1" straight at the backend; returns its email. */
    private static String account(String name) throws Exception {
        // The account is created without the UI, so login and forgot-password tests start with a
        // known user.
        String email = unique();
        // startBackend() is expected to return a base URL ending in "/", since the path is
        // appended directly.
        HttpURLConnection http = (HttpURLConnection) new URL(AppTestSupport.startBackend() + "api/v1/register").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // user_type is "CM" and no net_id is sent, so the payload omits the student-only
            // field.
            out.write(("{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"password\":\"password1\","
                    + "\"password_confirmation\":\"password1\",\"user_type\":\"CM\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode() sends the request and reads the status. Anything other than 200 fails
        // the test here, before any UI step.
        assertEquals(200, http.getResponseCode());
        return email;
    }
}
