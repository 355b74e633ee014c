/*
 * Launches the main screen and checks the acts list, its search, its row images, the header link
 * and the drawer's act types. Before each test the expected row text of each seeded act is built
 * from the seed JSON resource. seeded keeps only the rows that match it exactly, so acts that
 * other tests create do not count. Lists fill asynchronously, so checks poll with waitFor.
 */
package com.lorviza.msu50acts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.fragments.actTypeDetail.ActTypeDetailFragment;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListAdapter;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListFragment;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.lorviza.msu50acts.models.userModel.UserModel;
import com.lorviza.msu50acts.service.ActsHttpService;
import com.lorviza.msu50acts.slideMenu.MenuListViewModel;
import com.lorviza.msu50acts.storage.DB;
import com.squareup.moshi.Moshi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** The acts list with its search and header link, and the drawer's act types. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** The seed's public acts, newest first. */
    private static final List<String> SEEDED = Arrays.asList("Spartan Pantry", "Broad Art Museum",
            "Allen Neighborhood Center", "Campus Garden", "Greater Lansing Food Bank", "Lansing Reads",
            "Red Cedar River Watch");

    /**
     * Expected row text keyed by partner, rebuilt from the seed before each test.
     */
    private Map<String, String> seedRows;

    @Before
    public void readTheSeed() throws Exception {
        seedRows = seedRows();
    }

    @Test
    public void theListShowsPublicActsNewestFirstAndTheSearchFiltersThem() throws Exception {
        Activity activity = AppTestSupport.launch();
        ListView list = Ui.top(activity).findViewById(R.id.list);
        // Waits for the full count first, then checks the order.
        AppTestSupport.waitFor("the acts", () -> seeded(list).size() == SEEDED.size());
        assertEquals(SEEDED, seeded(list));

        View row = list.getAdapter().getView(Ui.indexOf(list, "Broad Art Museum"), null, list);
        // The row's badge has to show its act type's colour as this opaque ARGB value.
        assertEquals(0xFF6A1B9A, ((ColorDrawable) row.findViewById(R.id.act_type_color_badge).getBackground()).getColor());

        // "pantry" is one partner's name and another act's description; "dinosaur" is in a reflection
        SearchView search = Ui.top(activity).findViewById(R.id.filter_view);
        // false only sets the text without submitting it, so the list filters as the query
        // changes.
        search.setQuery("pantry", false);
        // The first act matches by its partner name and the second by its description.
        List<String> pantry = Arrays.asList("Spartan Pantry", "Greater Lansing Food Bank");
        AppTestSupport.waitFor("the pantry acts", () -> seeded(list).equals(pantry));
        // The search ignores case, so "Dinosaur" finds the lowercase word in a reflection.
        search.setQuery("Dinosaur", false);
        AppTestSupport.waitFor("the dinosaur act", () -> seeded(list).equals(Arrays.asList("Lansing Reads")));

        // a refresh of the acts shows only the last search's acts, at each step
        List<List<String>> shown = new ArrayList<>();
        // Records the list at each adapter change during the refresh, so a brief unfiltered state
        // would be caught too.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(seeded(list));
            }
        });
        // Downloading the acts again rewrites the stored acts, and every recorded state must still
        // show only the search result.
        AppTestSupport.await(new ActsHttpService().getAll());
        AppTestSupport.waitFor("the refreshed list", () -> !shown.isEmpty());
        for (List<String> partners : shown) {
            assertEquals(Arrays.asList("Lansing Reads"), partners);
        }
    }

    @Test
    public void aRepeatedMenuQueryIsAnsweredOnce() {
        MenuListViewModel menu = new MenuListViewModel();
        // Two identical refreshes of the menu query must produce a single answer.
        assertEquals(1, AppTestSupport.answersToTwoRefreshes(menu.query, menu.results, DB.getInstance().getAllActTypes()));
    }

    @Test
    public void aRecycledRowShowsNoPictureOrPhotoOfItsEarlierAct() {
        // The returned base URL serves the images the first act points to.
        String url = AppTestSupport.startBackend();
        ActsListAdapter adapter = new ActsListAdapter(RuntimeEnvironment.getApplication());
        // The first act has a picture and a user photo and the second has neither; passing row
        // back into getView reuses it for the second act.
        adapter.setItems(Arrays.asList(act(url + "images/type-en.png", url + "images/user-1.png"), act(null, null)));
        View row = adapter.getView(0, null, null);
        ImageView picture = row.findViewById(R.id.act_image);
        ImageView photo = row.findViewById(R.id.profile_pic);
        AppTestSupport.waitFor("the loaded images", () -> {
            // Picasso hands its results over after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Loading is done once neither view shows its placeholder drawable.
            return resource(picture) != R.drawable.helmet_black2 && resource(photo) != R.drawable.missingphoto;
        });

        adapter.getView(1, row, null);
        // The reused row must fall back to the placeholders and keep none of the first act's
        // images.
        assertEquals(R.drawable.helmet_black2, resource(picture));
        assertEquals(R.drawable.missingphoto, resource(photo));
    }

    /**
     * A null picture leaves images empty and a null photo leaves the user without a photo URL.
     */
    private static Act act(String picture, String photo) {
        Act act = new Act();
        act.images = new ArrayList<>();
        if (picture != null) {
            act.images.add(new ImageModel());
            act.images.get(0).photoURL = picture;
        }
        act.actType = new ActType();
        act.actType.color = "2E7D32";
        act.createdAt = new Date();
        act.user = new UserModel();
        act.user.photoURL = photo;
        return act;
    }

    /** The drawable resource an image view shows. */
    private static int resource(ImageView view) {
        // The shadow records the resource id a drawable was made from, so images loaded from URLs
        // give a different value.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The number of screens in the main content area. */
    private static int screens(Activity activity) {
        // One child means a navigation replaced the screen rather than stacking a second one.
        return ((ViewGroup) activity.findViewById(R.id.content_view)).getChildCount();
    }

    @Test
    public void theHeaderButtonOpensVolunteerOpportunities() throws Exception {
        Activity activity = AppTestSupport.launch();
        // The header button starts a browser view of the volunteering page, not a screen of the
        // app.
        Ui.top(activity).findViewById(R.id.findVolunteerOpportunitiesButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://communityengagedlearning.msu.edu/students/looking-to-volunteer", browser.getDataString());
    }

    @Test
    public void aDrawerTypeOpensItsDetailAndViewActsListsThatTypeOnly() throws Exception {
        Activity activity = AppTestSupport.launch();
        ListView drawer = activity.findViewById(R.id.menu_list);
        // The drawer fills asynchronously, so the row is awaited before tapping it.
        Ui.waitForRow(drawer, "Environment");

        Ui.tapRow(drawer, "Environment");
        View detail = Ui.waitForTop(activity, ActTypeDetailFragment.class);
        // The detail replaced the list instead of adding to it.
        assertEquals(1, screens(activity));
        TextView name = detail.findViewById(R.id.act_type_name);
        AppTestSupport.waitFor("the type", () -> name.getText().length() > 0);
        assertEquals("Environment", name.getText().toString());
        assertEquals("Clean-ups, planting and conservation work.", Ui.text(detail, R.id.act_type_description));
        assertTrue(Ui.text(detail, R.id.act_type_why).startsWith("Healthy land and water"));
        assertEquals(0xFF2E7D32, ((ColorDrawable) detail.findViewById(R.id.act_type_color_bar).getBackground()).getColor());

        detail.findViewById(R.id.view_acts_button).performClick();
        View typeList = Ui.waitForTop(activity, ActsListFragment.class);
        assertEquals(1, screens(activity));
        ListView acts = typeList.findViewById(R.id.list);
        // The seed has two Environment acts.
        AppTestSupport.waitFor("the environment acts", () -> seeded(acts).size() == 2);
        for (String row : AppTestSupport.rows(acts)) {
            // Rows read "partner | type name | POSTED: date", so the middle field must be the
            // type's name.
            assertTrue(row, row.contains(" | Environment | "));
        }
        // A type's list hides the header shown on the whole list.
        assertEquals(View.GONE, typeList.findViewById(R.id.header_view).getVisibility());

        // choosing the same type again shows the whole list
        Ui.tapRow(drawer, "Environment");
        // The whole list is a new fragment, so the wait needs a different top view holding every
        // seeded act.
        AppTestSupport.waitFor("the whole list", () -> Ui.top(activity) != typeList
                && seeded(Ui.top(activity).findViewById(R.id.list)).size() == SEEDED.size());
        assertEquals(View.VISIBLE, Ui.top(activity).findViewById(R.id.header_view).getVisibility());

        // and Home leaves a type's detail for the whole list
        Ui.tapRow(drawer, "Education");
        Ui.waitForTop(activity, ActTypeDetailFragment.class);
        Ui.tapRow(drawer, "Home");
        Ui.waitForTop(activity, ActsListFragment.class);
        AppTestSupport.waitFor("the whole list", () -> seeded(Ui.top(activity).findViewById(R.id.list)).size() == SEEDED.size());
        assertEquals(1, screens(activity));
    }

    /** The partners of the list's rows that show a seeded act as the seed has it, in list order. */
    private List<String> seeded(ListView list) {
        List<String> partners = new ArrayList<>();
        for (String row : AppTestSupport.rows(list)) {
            // The pipe is escaped because split takes a regular expression, and the partner is the
            // first field.
            String partner = row.split(" \\| ")[0];
            // An exact match leaves out any act that shares a seeded partner but has a different
            // type or date.
            if (row.equals(seedRows.get(partner))) {
                partners.add(partner);
            }
        }
        return partners;
    }

    /** Each seeded act's row text by partner: "partner | type name | POSTED: date". */
    @SuppressWarnings("unchecked")
    private static Map<String, String> seedRows() throws Exception {
        // The \A delimiter makes the whole stream one token, so next() reads the entire file.
        String json = new Scanner(HomeScreenTest.class.getResourceAsStream("/backend/seed.json"), "UTF-8").useDelimiter("\\A").next();
        // Without a target type, Moshi parses the JSON into maps and lists.
        Map<String, Object> seed = new Moshi.Builder().build().adapter(Map.class).fromJson(json);
        Map<Object, Object> typeNames = new HashMap<>();
        for (Map<String, Object> type : (List<Map<String, Object>>) seed.get("act_types")) {
            typeNames.put(type.get("code"), type.get("name"));
        }
        // Formats the date in the default locale and zone, in the same style as the rows' POSTED
        // text.
        SimpleDateFormat posted = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        Map<String, String> rows = new HashMap<>();
        for (Map<String, Object> act : (List<Map<String, Object>>) seed.get("acts")) {
            // created_at carries an offset, so it becomes an instant and then a Date before
            // formatting.
            Date created = Date.from(OffsetDateTime.parse((String) act.get("created_at")).toInstant());
            rows.put((String) act.get("community_partner"), act.get("community_partner") + " | "
                    + typeNames.get(act.get("act_type")) + " | POSTED: " + posted.format(created));
        }
        return rows;
    }
}
