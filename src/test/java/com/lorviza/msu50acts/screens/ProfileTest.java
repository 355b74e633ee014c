package com.lorviza.msu50acts.screens;

import static com.lorviza.msu50acts.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.activities.ProfileActivity;
import com.lorviza.msu50acts.service.HttpClient;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

/** The profile's acts and details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * This suffix is unique to each test instance, so partner names and emails do not clash with
     * earlier runs on the same backend.
     */
    private final String n = "" + System.nanoTime();

    @Test
    public void theActsPageShowsTheTotalsOpensAnActAndDeletesOneAfterConfirming() throws Exception {
        AppTestSupport.registerStudent();
        Screens.postAct("Keep " + n, "EN", 2);
        Screens.postAct("Drop " + n, "ED", 3);
        ProfileActivity profile = Screens.profile(Screens.home());
        ListView list = profile.findViewById(R.id.list);
        // There is a totals row, one row per type, the acts, and one more row: 1 + 2 + 2 + 1 = 6
        // here, and 4 once an act is deleted.
        AppTestSupport.waitFor("the acts", () -> AppTestSupport.rows(list).size() == 6);
        List<String> rows = AppTestSupport.rows(list);
        // Two acts with 2 + 3 = 5 hours.
        assertTrue(rows.get(0), rows.get(0).startsWith("2 | 5 | ACTS | HOURS | Since "));
        assertEquals("Environment | 1 ACTS | 2 HOURS", rows.get(1));
        assertEquals("Education | 1 ACTS | 3 HOURS", rows.get(2));

        // The row index comes from the text, because the row order depends on the data.
        list.performItemClick(null, row(list, "Keep"), 0);
        AppTestSupport.waitFor("the details", () -> profile.findViewById(R.id.act_partner) != null
                && ("Keep " + n).equals(text(profile, R.id.act_partner)));
        // Robolectric's back press only finishes, so the back-stack entry is popped directly.
        assertTrue(profile.getFragmentManager().popBackStackImmediate());
        assertEquals(null, profile.findViewById(R.id.act_partner));

        list.getAdapter().getView(row(list, "Drop"), null, list).findViewById(R.id.delete_button).performClick();
        Screens.answer("Are you sure you want to delete this act?  This action cannot be undone.", DialogInterface.BUTTON_POSITIVE);
        // After the delete the totals read 1 act and 2 hours, and the list shrinks from 6 rows to
        // 4.
        AppTestSupport.waitFor("the delete", () -> AppTestSupport.rows(list).size() == 4
                && AppTestSupport.rows(list).get(0).startsWith("1 | 2 | "));
        assertEquals("Act deleted successfully.", ShadowToast.getTextOfLatestToast());
        // With Education gone, the Keep act moves up to the third row, after the totals and
        // Environment rows.
        assertTrue(AppTestSupport.rows(list).get(2).startsWith("Keep " + n));
    }

    @Test
    public void anActIsEditedFromTheProfile() throws Exception {
        AppTestSupport.registerStudent();
        Screens.postAct("Edit " + n, "HU", 4);
        ProfileActivity profile = Screens.profile(Screens.home());
        ListView list = profile.findViewById(R.id.list);
        // One act gives 1 + 1 + 1 + 1 = 4 rows.
        AppTestSupport.waitFor("the act", () -> AppTestSupport.rows(list).size() == 4);
        list.getAdapter().getView(row(list, "Edit"), null, list).findViewById(R.id.edit_button).performClick();
        CreateActActivity form = Screens.started(profile, CreateActActivity.class).get();
        Spinner types = form.findViewById(R.id.type_of_act_spinner);
        AppTestSupport.waitFor("the form", () -> "Hunger Relief".equals(types.getSelectedItem()));
        assertEquals("Edit " + n, text(form, R.id.community_partner_editText));
        assertEquals("4", text(form, R.id.engagement_hours_editText));

        ((EditText) form.findViewById(R.id.description_act_editText)).setText("Served lunch.");
        form.findViewById(R.id.save_btn).performClick();
        AppTestSupport.waitFor("the update", form::isFinishing);
        assertEquals("Your Act was updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Served lunch.", AppTestSupport.publicAct("Edit " + n).get("description"));
    }

    @Test
    public void theDetailsPageShowsFieldErrorsThenSavesAndChangesThePhoto() throws Exception {
        AppTestSupport.registerStudent();
        MainActivity home = Screens.home();
        ActivityController<ProfileActivity> screen = details(home);
        ProfileActivity profile = screen.get();
        ((EditText) profile.findViewById(R.id.email)).setText("not-an-email");
        profile.findViewById(R.id.submit_button).performClick();
        AppTestSupport.waitFor("the field error", () -> profile.findViewById(R.id.email_error).getVisibility() == View.VISIBLE);
        assertEquals("The email must be a valid email address.", text(profile, R.id.email_error));
        // A field error also shows the general validation message.
        assertEquals(profile.getString(R.string.validation_message), text(profile, R.id.error));

        // A refusal whose body is empty shows the generic message.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A local server bound to port 0 gets a free port, and every request to it is refused.
        server.createContext("/", exchange -> {
            // A length of -1 sends the 400 with no body at all.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        server.start();
        // The static msuRetrofit is cleared each time acts.api.url changes, so the next request
        // uses the new address.
        Field retrofit = HttpClient.class.getDeclaredField("msuRetrofit");
        retrofit.setAccessible(true);
        try {
            retrofit.set(null, null);
            System.setProperty("acts.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            profile.findViewById(R.id.submit_button).performClick();
            AppTestSupport.waitFor("the generic message", () -> profile.findViewById(R.id.error).getVisibility() == View.VISIBLE);
            assertEquals(profile.getString(R.string.error_message), text(profile, R.id.error));
        } finally {
            retrofit.set(null, null);
            // The backend address is restored and the server stopped even when the check fails, so
            // the edits below reach the real backend.
            System.setProperty("acts.api.url", AppTestSupport.startBackend());
            server.stop(0);
        }

        ((EditText) profile.findViewById(R.id.email)).setText("renamed" + n + "@example.com");
        ((EditText) profile.findViewById(R.id.name)).setText("Renamed " + n);
        profile.findViewById(R.id.submit_button).performClick();
        AppTestSupport.waitFor("the update", () -> "Profile Updated.".equals(ShadowToast.getTextOfLatestToast()));
        // The drawer on the home screen shows the new name after the profile is saved.
        assertEquals("Renamed " + n, text(home, R.id.profile_name));
        assertEquals(View.GONE, profile.findViewById(R.id.email_error).getVisibility());

        // The picker covers the screen; an unsaved edit stays when it comes back.
        ((EditText) profile.findViewById(R.id.bio)).setText("Unsaved bio");
        profile.findViewById(R.id.edit_button).performClick();
        screen.pause().stop();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, Screens.picture());
        screen.start().resume();
        AppTestSupport.waitFor("the photo", () -> "Image Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unsaved bio", text(profile, R.id.bio));
        // A .png was picked, yet the stored photo address ends in .jpg.
        assertTrue(PreferenceManager.getInstance().retrieveStringPreference("PHOTO_URL_PREF_KEY", "").endsWith(".jpg"));
    }

    @Test
    public void deletingTheAccountSignsOutAndClosesTheProfile() throws Exception {
        AppTestSupport.registerStudent();
        MainActivity home = Screens.home();
        ProfileActivity profile = details(home).get();
        profile.findViewById(R.id.delete_account_button).performClick();
        Screens.answer("Are you sure you want to delete your account?  This action cannot be undone.", DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the deletion", profile::isFinishing);
        assertEquals("Account successfully deleted.", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor("the sign-out", () -> "Sign In".equals(text(home, R.id.profile_name)));
    }

    /** The profile's "Profile" page, filled in. */
    private static ActivityController<ProfileActivity> details(MainActivity home) {
        home.findViewById(R.id.profile_name).performClick();
        ActivityController<ProfileActivity> screen = Screens.started(home, ProfileActivity.class);
        ProfileActivity profile = screen.get();
        TabLayout tabs = profile.findViewById(R.id.profile_tabs);
        // Tab 1 is checked to be "Profile" before it is selected, so a change in tab order fails
        // here instead of later.
        assertEquals("Profile", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        AppTestSupport.waitFor("the details", () -> profile.findViewById(R.id.name) != null
                && "Test Student".equals(text(profile, R.id.name)));
        return screen;
    }

    private static int row(ListView list, String prefix) {
        List<String> rows = AppTestSupport.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(prefix)) {
                return i;
            }
        }
        // The message lists the rows, so a failure shows what the list actually held.
        throw new AssertionError(prefix + " not in " + rows);
    }
}
