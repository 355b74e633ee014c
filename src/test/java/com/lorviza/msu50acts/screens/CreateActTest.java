/*
 * Exercises the create-act screen under Robolectric. The tests cover saving a new act, editing
 * one, showing server field errors, uploading and removing a picture, and dropping a save whose
 * answer arrives after the screen is gone. Saves pass through a confirmation dialog that
 * Screens.answer checks and accepts, and results are read back from the backend with
 * AppTestSupport.publicAct. The shared fill helper waits for both spinners, types the text fields
 * and picks entry 2 in each. It then waits until the act model holds EN and PR, the codes the save
 * tests assert. Partner names carry System.nanoTime so earlier acts are not matched.
 */
package com.lorviza.msu50acts.screens;

import static com.lorviza.msu50acts.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.android.libraries.places.widget.Autocomplete;
import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.fragments.createActDetailsFragment.CreateActViewModel;
import com.lorviza.msu50acts.service.ActsHttpService;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Creating an act, and its pictures. */
@RunWith(RobolectricTestRunner.class)
public class CreateActTest {
    @Test
    public void theFilledFormIsSavedAfterTheNoImageQuestion() throws Exception {
        AppTestSupport.registerStudent();
        Activity home = Screens.home();
        home.findViewById(R.id.plus_button).performClick();
        // The plus button only starts the activity; Screens.started builds the activity from the
        // intent it fired, so the form runs as Android would launch it.
        ActivityController<CreateActActivity> controller = Screens.started(home, CreateActActivity.class);
        CreateActActivity screen = controller.get();
        String partner = "Partner " + System.nanoTime();
        fill(screen, partner);

        screen.findViewById(R.id.location_button).performClick();
        // Pausing before delivering the place result and resuming afterwards mirrors the screen
        // being covered while the user picks a place.
        controller.pause();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                Autocomplete.createResultIntent("Beal Garden", "Beal Garden, East Lansing", 42.7311, -84.4823));
        controller.resume();
        assertEquals("Beal Garden, East Lansing", text(screen, R.id.location_button));

        screen.findViewById(R.id.save_btn).performClick();
        // With no picture added, the save asks about a default image, and accepting it lets the
        // save proceed.
        Screens.answer("Do you want to continue with a default image instead?", DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the save", screen::isFinishing);
        assertEquals("Your new Act was added.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> act = AppTestSupport.publicAct(partner);
        // EN and PR are the codes that index 2 of each spinner yields, which fill has already
        // waited for.
        assertEquals("EN", ((Map<?, ?>) act.get("type")).get("code"));
        assertEquals("PR", ((Map<?, ?>) act.get("feeling")).get("code"));
        assertEquals("Planted trees.", act.get("description"));
        assertEquals(3.0, ((Number) act.get("engagement_hours")).doubleValue(), 0);
        // Latitude and longitude are compared within 1e-9 because they come back from JSON as
        // doubles.
        assertEquals(42.7311, (Double) act.get("latitude"), 1e-9);
        assertEquals(-84.4823, (Double) act.get("longitude"), 1e-9);
    }

    @Test
    public void aTappedSpinnerTakesANewChoiceOverThePresetOfAnEditedAct() throws Exception {
        AppTestSupport.registerStudent();
        String partner = "Retyped " + System.nanoTime();
        Screens.postAct(partner, "HU", 4);
        // This call is awaited before the edit form is built, so the user's acts have already been
        // requested once through the app's service.
        AppTestSupport.await(new ActsHttpService().userActs());
        int id = ((Number) AppTestSupport.publicAct(partner).get("id")).intValue();
        CreateActActivity form = Robolectric.buildActivity(CreateActActivity.class,
                new Intent().putExtra("CREATE_ACT_ID_EXTRA", id)).setup().get();
        Spinner types = form.findViewById(R.id.type_of_act_spinner);
        Spinner feelings = form.findViewById(R.id.how_feel_spinner);
        // The act was posted as HU, so Hunger Relief on the type spinner shows the preset is
        // applied; the feeling spinner only has to move off position 0.
        AppTestSupport.waitFor("the presets", () -> "Hunger Relief".equals(types.getSelectedItem())
                && feelings.getSelectedItemPosition() > 0);
        for (Spinner spinner : new Spinner[] {types, feelings}) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // A down and an up event on each spinner make it count as touched, which the test
                // relies on so that the next setSelection overrides the preset.
                spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            // Position 2 yields EN and PR, which differ from the HU preset, so the checks below
            // can tell a new choice from the preset.
            spinner.setSelection(2);
        }

        form.findViewById(R.id.save_btn).performClick();
        AppTestSupport.waitFor("the update", form::isFinishing);
        Map<String, Object> act = AppTestSupport.publicAct(partner);
        assertEquals("EN", ((Map<?, ?>) act.get("type")).get("code"));
        assertEquals("PR", ((Map<?, ?>) act.get("feeling")).get("code"));
    }

    @Test
    public void theServersFieldErrorsAndTheExpiredSignInAreShown() {
        AppTestSupport.registerStudent();
        CreateActActivity screen = Robolectric.buildActivity(CreateActActivity.class).setup().get();
        View partnerError = screen.findViewById(R.id.partner_errrors);
        // Saving the empty form makes the server reply with field errors, which appear under their
        // fields.
        screen.findViewById(R.id.save_btn).performClick();
        Screens.answer("Do you want to continue with a default image instead?", DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the field errors", () -> partnerError.getVisibility() == View.VISIBLE);
        assertEquals("The community partner field is required.", text(screen, R.id.partner_errrors));
        assertEquals("The engagement hours field is required.", text(screen, R.id.engagement_hours_errrors));

        // A stored token the server rejects makes the next save fail with 401. The screen must
        // then show the auth message, hide the earlier field error and stay open.
        PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", "expired.token.value");
        screen.findViewById(R.id.save_btn).performClick();
        Screens.answer("Do you want to continue with a default image instead?", DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the 401", () -> screen.findViewById(R.id.general_errors).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.auth_message), text(screen, R.id.general_errors));
        assertEquals(View.GONE, partnerError.getVisibility());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void anAddedPictureIsUploadedIntoTheGridAndATapDeletesIt() throws Exception {
        AppTestSupport.registerStudent();
        ActivityController<CreateActActivity> controller = Robolectric.buildActivity(CreateActActivity.class).setup();
        CreateActActivity screen = controller.get();
        GridView grid = screen.findViewById(R.id.grid_act_images);
        screen.findViewById(R.id.fab).performClick();
        // The fab starts a picker, and receiveResult hands back a generated picture as that
        // picker's result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, Screens.picture());
        // the user switches away while it uploads
        controller.pause().stop();
        // The upload must still reach the grid while the screen is paused and stopped.
        AppTestSupport.waitFor("the upload", () -> grid.getAdapter().getCount() == 1);
        controller.restart().resume();
        // Once the screen is back, the progress bar is hidden and the success toast has been
        // shown.
        assertEquals(View.GONE, screen.findViewById(R.id.image_progressBar).getVisibility());
        assertEquals("Image Uploaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.actModel.images.get(0).imageUrl.endsWith(".jpg"));

        // Tapping the image cell asks for a delete; accepting must remove the image from both the
        // adapter and the act model.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Screens.answer("Do you want to delete this image?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, screen.actModel.images.size());
    }

    @Test
    public void aSaveAnsweredAfterTheScreenClosedIsDropped() {
        AppTestSupport.registerStudent();
        ActivityController<CreateActActivity> controller = Robolectric.buildActivity(CreateActActivity.class).setup();
        fill(controller.get(), "Closed " + System.nanoTime());
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        // Routing RxJava's io scheduler to a TestScheduler holds the save request until
        // triggerActions, so the answer can only arrive after destroy.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors RxJava cannot deliver are collected here, and the test expects the list to stay
        // empty once the late answer is handled.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            controller.get().findViewById(R.id.save_btn).performClick();
            Screens.answer("Do you want to continue with a default image instead?", DialogInterface.BUTTON_POSITIVE);
            controller.pause().stop().destroy();
            io.triggerActions();
            AppTestSupport.waitFor("the answer", () -> true);
        } finally {
            // Resetting in finally restores the default schedulers and handlers for later tests
            // even if a step above fails.
            RxJavaPlugins.reset();
        }
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    public void theFormsSecondRefreshReplacesItsFirst() {
        CreateActViewModel form = new CreateActViewModel();
        // The view model's query and actTypes are passed with the stored act types, and only one
        // answer must come from two refreshes, the second taking the place of the first.
        assertEquals(1, AppTestSupport.answersToTwoRefreshes(form.query, form.actTypes, DB.getInstance().getActTypes()));
    }

    private static void fill(CreateActActivity screen, String partner) {
        Spinner types = screen.findViewById(R.id.type_of_act_spinner);
        Spinner feelings = screen.findViewById(R.id.how_feel_spinner);
        // More than two entries are required because index 2 is picked below, and the wait for
        // enabled spinners keeps the picks from landing too early.
        AppTestSupport.waitFor("the spinners", () -> types.isEnabled() && types.getCount() > 2
                && feelings.isEnabled() && feelings.getCount() > 2);
        ((EditText) screen.findViewById(R.id.community_partner_editText)).setText(partner);
        ((EditText) screen.findViewById(R.id.description_act_editText)).setText("Planted trees.");
        ((EditText) screen.findViewById(R.id.engagement_hours_editText)).setText("3");
        types.setSelection(2);
        feelings.setSelection(2);
        // Waiting on the act model confirms that the spinner listeners ran; a setSelection call
        // alone does not show that.
        AppTestSupport.waitFor("the choices", () -> "EN".equals(screen.actModel.actTypeCode)
                && "PR".equals(screen.actModel.feelingCode));
    }
}
