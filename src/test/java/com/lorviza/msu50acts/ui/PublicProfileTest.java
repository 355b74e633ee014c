/*
 * Walks from a home list row to that act's details, then to its poster's public profile. There it
 * checks the profile fields, the email action and the list of the poster's acts. Each screen loads
 * asynchronously, so every step waits for its top fragment and text.
 */
package com.lorviza.msu50acts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actDetailsFragment.ActDetailsFragment;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListFragment;
import com.lorviza.msu50acts.fragments.publicProfile.PublicProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The poster's public profile, reached from an act of the home list. */
@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {
    @Test
    public void thePostersProfileShowsTheUserAndListsTheirActs() throws Exception {
        Activity activity = AppTestSupport.launch();
        ListView home = Ui.top(activity).findViewById(R.id.list);
        Ui.waitForRow(home, "Broad Art Museum");
        Ui.tapRow(home, "Broad Art Museum");
        View details = Ui.waitForTop(activity, ActDetailsFragment.class);
        // Waits until the details show the poster's name.
        AppTestSupport.waitFor("the poster", () -> "Riley Park".equals(Ui.text(details, R.id.poster_name)));

        // Tapping the poster area opens that user's public profile.
        details.findViewById(R.id.poster_area).performClick();
        View profile = Ui.waitForTop(activity, PublicProfileFragment.class);
        AppTestSupport.waitFor("the profile", () -> "Riley Park".equals(Ui.text(profile, R.id.name_text)));
        assertEquals("Community Member", Ui.text(profile, R.id.type_text));
        assertEquals("riley@example.com", Ui.text(profile, R.id.email_text));
        assertEquals("Lansing neighbour and food bank regular.", Ui.text(profile, R.id.bio_text));
        // The since text shows the month and year the user joined, in capitals.
        assertEquals("SINCE MARCH 2026", Ui.text(profile, R.id.since_text));
        // Kept so the count can later be matched against the acts list's rows.
        String count = Ui.text(profile, R.id.count_text);

        profile.findViewById(R.id.email_text).performClick();
        // Tapping the email starts a chooser that wraps an ACTION_SEND in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("riley@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The submit button opens a list of only this user's acts.
        profile.findViewById(R.id.submit_button).performClick();
        View acts = Ui.waitForTop(activity, ActsListFragment.class);
        ListView list = acts.findViewById(R.id.list);
        Ui.waitForRow(list, "Allen Neighborhood Center");
        List<String> rows = AppTestSupport.rows(list);
        // The shown count has to equal the number of rows in the user's list.
        assertEquals(count, Integer.toString(rows.size()));
        // The act the walk started from is the poster's newest, so it leads the list.
        assertTrue(rows.toString(), rows.get(0).startsWith("Broad Art Museum"));
        // This list hides the search box.
        assertEquals(View.GONE, acts.findViewById(R.id.filter_view).getVisibility());
    }
}
