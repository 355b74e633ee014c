/*
 * Drives the main activity through an act's details, its poster's public profile and that poster's
 * act list, checking fields on each screen. The private open helper waits until the current list
 * shows a row for a partner, clicks every matching row and returns the rows it saw. The test
 * reuses those rows to confirm the poster's list holds only that user's acts. Finally, the poster
 * area is tapped from that list, and the details fragment must stay in content_view.
 */
package com.lorviza.msu50acts.screens;

import static com.lorviza.msu50acts.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actDetailsFragment.ActDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** An act's details, its poster's public profile and that user's acts. */
@RunWith(RobolectricTestRunner.class)
public class ActDetailsTest {
    @Test
    public void anActShowsItsDetailsAndLinksToItsPosterOnlyFromTheWholeList() throws Exception {
        MainActivity home = Screens.home();
        open(home, "Greater Lansing Food Bank");
        AppTestSupport.waitFor("the details", () -> "Dana Green".equals(text(home, R.id.poster_name)));
        assertEquals("Greater Lansing Food Bank", text(home, R.id.act_partner));
        assertEquals("Hunger Relief", text(home, R.id.act_type_name));
        // The expected text is formatted with the same pattern and default locale from an offset
        // time, so the check holds in whatever time zone the test runs.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(
                Date.from(OffsetDateTime.parse("2026-06-13T10:00:00-04:00").toInstant())), text(home, R.id.act_date));
        assertEquals("Sorted donations for the weekend pantry.", text(home, R.id.act_description));
        assertEquals("A reminder of how many families rely on it.", text(home, R.id.act_reflection));
        assertEquals("\uD83D\uDE4F  Grateful", text(home, R.id.act_feeling));
        assertEquals("4", text(home, R.id.act_hours));

        home.findViewById(R.id.poster_area).performClick();
        AppTestSupport.waitFor("the public profile", () -> home.findViewById(R.id.name_text) != null
                && "Dana Green".equals(text(home, R.id.name_text)));
        // After submit_button on the profile, the test expects a list of the poster's acts, which
        // the next open call searches.
        home.findViewById(R.id.submit_button).performClick();
        List<String> rows = open(home, "Campus Garden");
        // The rows must include this poster's act and exclude another poster's, which shows that
        // the list is the user's own rather than the whole list.
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("Greater Lansing Food Bank"))
                && rows.stream().noneMatch(row -> row.startsWith("Red Cedar River Watch")));

        // From one user's list the poster is no link.
        AppTestSupport.waitFor("the details", () -> home.findViewById(R.id.poster_name) != null
                && "Dana Green".equals(text(home, R.id.poster_name)));
        home.findViewById(R.id.poster_area).performClick();
        // The condition is already true, so this wait ends at its first check before the fragment
        // is read.
        AppTestSupport.waitFor("the click", () -> true);
        // The details fragment still filling content_view shows that the tap did not navigate
        // away.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_view) instanceof ActDetailsFragment);
    }

    /** Waits for the list to show the act and taps it; returns the rows it showed. */
    private static List<String> open(MainActivity home, String partner) {
        AppTestSupport.waitFor("the list", () -> home.findViewById(R.id.list) != null
                && AppTestSupport.rows(home.findViewById(R.id.list)).stream().anyMatch(row -> row.startsWith(partner)));
        ListView list = home.findViewById(R.id.list);
        List<String> rows = AppTestSupport.rows(list);
        // Every row that starts with the partner is clicked, so a prefix matching several rows
        // taps each of them in turn.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(partner)) {
                list.performItemClick(null, i, i);
            }
        }
        return rows;
    }
}
