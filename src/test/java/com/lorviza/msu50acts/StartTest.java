/*
 * Launches the main activity against the backend that AppTestSupport runs and compares the screen
 * with the backend's own data. The first test fetches the act types and the full act list itself.
 * It derives the drawer rows and the public, undeleted acts it expects, then waits until both list
 * views reach those counts. The second test stores an unknown refresh token before launch and
 * expects the app to clear it and show the signed-out label.
 */
package com.lorviza.msu50acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.lorviza.msu50acts.utility.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The app's start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeShowsTheBackendsPublicActsAndActTypes() throws Exception {
        Activity activity = AppTestSupport.launch();
        ListView drawer = activity.findViewById(R.id.menu_list);
        ListView acts = activity.findViewById(R.id.list);
        List<Map<String, Object>> types = AppTestSupport.fetch("api/v1/acts/types");
        List<Map<String, Object>> all = AppTestSupport.fetch("api/v1/acts?limit=100&withDeleted=Y");
        List<String> partners = new ArrayList<>();
        for (Map<String, Object> act : all) {
            // An act counts only if it is public and not deleted; withDeleted=Y brings deleted
            // acts back, so this filter decides rather than the server.
            if (Boolean.TRUE.equals(act.get("public")) && act.get("deleted_at_iso") == null) {
                partners.add((String) act.get("community_partner"));
            }
        }
        // The drawer count equals types.size() although SO is left out below, because the drawer
        // also holds Home; for example, 6 types minus SO plus Home gives 6 rows.
        AppTestSupport.waitFor("the downloads", () -> drawer.getCount() == types.size() && acts.getCount() == partners.size());

        // Sorting by sort_order as a double reproduces the drawer's order, so the list equality
        // below checks order as well as names.
        types.sort(Comparator.comparingDouble(type -> ((Number) type.get("sort_order")).doubleValue()));
        List<String> expected = new ArrayList<>();
        expected.add("Home");
        for (Map<String, Object> type : types) {
            if (!"SO".equals(type.get("code"))) {
                expected.add((String) type.get("name"));
            }
        }
        assertEquals(expected, AppTestSupport.rows(drawer));
        for (String row : AppTestSupport.rows(acts)) {
            // Each row is matched by its text before the first " | ", which must be one of the
            // expected partners.
            assertTrue(row, partners.contains(row.split(" \\| ")[0]));
        }
    }

    @Test
    public void aRefusedRefreshTokenSignsTheUserOut() throws Exception {
        PreferenceManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        // These preferences are written before launch, so the app's start finds a refresh token
        // that the backend does not know.
        PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", "unknown-refresh-token");
        PreferenceManager.getInstance().storeStringPreference("NAME_PREF_KEY", "Old Name");

        Activity activity = AppTestSupport.launch();
        Button name = activity.findViewById(R.id.profile_name);
        AppTestSupport.waitFor("the refresh to fail", () -> "Sign In".contentEquals(name.getText()));
        // An empty stored refresh token after the failure shows that the app discarded the refused
        // value.
        assertEquals("", PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", ""));
    }
}
