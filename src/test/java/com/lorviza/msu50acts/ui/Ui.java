package com.lorviza.msu50acts.ui;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;

import java.util.List;

/** Steps the UI tests share: the screen on top of the main content and tapping list rows. */
final class Ui {
    private Ui() {
    }

    /** The view of the fragment added last to the main content area. */
    static View top(Activity activity) {
        // findFragmentById returns the fragment added last to the container, which is the one on
        // top.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_view);
        return fragment == null ? null : fragment.getView();
    }

    /** Waits for the fragment of the given type on top of the main content, and returns its view. */
    static View waitForTop(Activity activity, Class<? extends Fragment> type) {
        AppTestSupport.waitFor(type.getSimpleName(), () -> {
            Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_view);
            // Requiring the fragment to be resumed keeps a fragment that is still starting from
            // counting as the top screen.
            return type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null;
        });
        return top(activity);
    }

    /** The position of the first row whose texts start with the given text. */
    static int indexOf(ListView list, String start) {
        List<String> rows = AppTestSupport.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) {
                return i;
            }
        }
        // Throwing instead of returning -1 makes a failed lookup list the rows that were present.
        throw new AssertionError("no row " + start + " in " + rows);
    }

    /** Taps the first row whose texts start with the given text. */
    static void tapRow(ListView list, String start) {
        int i = indexOf(list, start);
        // performItemClick needs a row view, so one is built from the adapter. The position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Waits until some row of the list starts with the given text. */
    static void waitForRow(ListView list, String start) {
        AppTestSupport.waitFor("a row " + start, () -> {
            for (String row : AppTestSupport.rows(list)) {
                if (row.startsWith(start)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Unlike SignInDialogTest.text, this reads the text whether or not the view is visible.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
