package com.lorviza.msu50acts;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app against the backend replacement and prints what
 * the home screen shows once the downloads have filled it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launch();
        ListView drawer = activity.findViewById(R.id.menu_list);
        ListView acts = activity.findViewById(R.id.list);
        // More than one drawer row means the act types have arrived on top of the first row. If
        // the backend has no acts, this wait never succeeds.
        AppTestSupport.waitFor("the downloads", () -> drawer.getCount() > 1 && acts.getCount() > 0);

        // This only prints what is shown; nothing is asserted after the wait.
        System.out.println("Drawer:");
        for (String row : AppTestSupport.rows(drawer)) {
            System.out.println("  " + row);
        }
        System.out.println("Acts:");
        for (String row : AppTestSupport.rows(acts)) {
            System.out.println("  " + row);
        }
    }
}
