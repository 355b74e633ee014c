package com.lorviza.msu50acts.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.MainActivity;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.ProfileActivity;
import com.lorviza.msu50acts.models.createActModels.CreateActModel;
import com.lorviza.msu50acts.service.CreateActHttpService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Steps the screen tests share: a new signed-in user, the home screen and the screens it starts. */
final class Screens {
    private Screens() {
    }

    /** Posts an act of the signed-in user through the app's service. */
    static void postAct(String partner, String typeCode, int hours) {
        CreateActModel act = new CreateActModel();
        act.communityPartner = partner;
        act.actTypeCode = typeCode;
        // Feeling and description are fixed; only the partner, type and hours vary between
        // callers.
        act.feelingCode = "HA";
        act.actDescription = "Helped out.";
        act.engagementHours = "" + hours;
        AppTestSupport.await(new CreateActHttpService().create(act.toJsonCreateActModel()));
    }

    static MainActivity home() throws Exception {
        return (MainActivity) AppTestSupport.launch();
    }

    /** Builds the activity that from started last, as Android would. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // Reading the next started activity removes it from the queue, so each started intent can
        // be built only once. If none was started, the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The profile, opened with the drawer's name button. */
    static ProfileActivity profile(MainActivity home) {
        home.findViewById(R.id.profile_name).performClick();
        return started(home, ProfileActivity.class).get();
    }

    /** Checks the message of the dialog on top and presses one of its buttons. */
    static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked first, so pressing a button on the wrong dialog fails here.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // The main looper is drained, so whatever the button does runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file, as a gallery would hand one back. */
    static Intent picture() throws Exception {
        // The file is deleted when the JVM exits, so repeated runs leave no files behind.
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        // A small blank RGB image is enough, since only the fact that a picture was picked
        // matters.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return new Intent().setData(Uri.fromFile(file));
    }

    static String text(Activity activity, int id) {
        // If the view is not on screen, findViewById returns null and this throws a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
