/*
 * Checks the intro dialog that the main screen adds under the tag "Intro": its page counter,
 * paging to the last page, closing, not coming back on a later launch, and its page texts after
 * the screen is recreated. Pages are looked up under the tags FragmentPagerAdapter gives them, so
 * a page counts as shown only once its fragment has a view.
 */
package com.lorviza.msu50acts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The intro dialog on the first start. */
@RunWith(RobolectricTestRunner.class)
public class IntroDialogTest {
    @Test
    public void theIntroPagesThroughThreePagesClosesAndIsNotShownAgain() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) AppTestSupport.launch();
        // The dialog is added asynchronously, so the wait needs both the fragment and its view.
        AppTestSupport.waitFor("the intro", () -> intro(activity) != null && intro(activity).getView() != null);
        DialogFragment intro = intro(activity);
        TextView counter = intro.getView().findViewById(R.id.textPage);
        assertEquals("1 of 3", counter.getText().toString());

        ViewPager pager = intro.getView().findViewById(R.id.viewPager);
        // false skips the scroll animation; position 2 is the third and last page.
        pager.setCurrentItem(2, false);
        // The pager creates the page fragment later, so it is awaited before its text is read.
        AppTestSupport.waitFor("the last page", () -> page(intro, 2) != null);
        assertEquals("3 of 3", counter.getText().toString());
        TextView body = page(intro, 2).findViewById(R.id.bodyTextView);
        assertTrue(body.getText().toString(), body.getText().toString().startsWith("Using the App"));

        intro.getView().findViewById(R.id.closeButton).performClick();
        // A closed dialog is removed from the fragment manager, so the tag lookup returns null.
        AppTestSupport.waitFor("the intro to close", () -> intro(activity) == null);

        // A second launch in the same test, with the looper idled so a dialog would already be
        // added before the check.
        AppCompatActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(intro(again));
    }

    @Test
    public void theIntroPagesKeepTheirTextsWhenTheScreenIsRecreated() {
        AppTestSupport.startBackend();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitFor("the intro", () -> intro(screen.get()) != null && page(intro(screen.get()), 0) != null);
        // Recreating destroys and rebuilds the activity, and the restored first page must show its
        // text again.
        screen.recreate();
        AppTestSupport.waitFor("the intro again", () -> intro(screen.get()) != null && page(intro(screen.get()), 0) != null);
        TextView body = page(intro(screen.get()), 0).findViewById(R.id.bodyTextView);
        assertTrue(body.getText().toString(), body.getText().toString().startsWith("This is the official place"));
    }

    private static DialogFragment intro(AppCompatActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Intro");
    }

    /** The pager's page at a position, as FragmentPagerAdapter tags it. */
    private static View page(DialogFragment intro, int position) {
        // The tag is "android:switcher:" + pager view id + ":" + position.
        Fragment page = intro.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        // Null while the page is not yet created or has no view.
        return page == null ? null : page.getView();
    }
}
