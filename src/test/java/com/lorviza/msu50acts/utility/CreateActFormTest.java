/*
 * Checks that a date picked in the create-act form reaches the server with the device's zone
 * offset. The test switches the default time zone to Asia/Kolkata, registers a student, opens the
 * form from the plus button and fills in every field. It picks the date through the date picker's
 * listener, saves and confirms. It then compares the form's own act date, read in that zone, with
 * the participated_at_iso of the public act found by its unique partner name. The original zone is
 * restored in finally.
 */
package com.lorviza.msu50acts.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.R;
import com.lorviza.msu50acts.activities.CreateActActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;
import java.util.UUID;

/** The date picked in the create form reaches the server in ISO 8601 form. */
@RunWith(RobolectricTestRunner.class)
public class CreateActFormTest {
    @Test
    public void thePickedDateIsSentWithTheDevicesOffset() throws Exception {
        // Saved so that finally can restore it. The default zone is JVM-wide and would otherwise
        // leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        // An offset with minutes, so a wrong offset or time shows on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity main = AppTestSupport.launch();
            AppTestSupport.registerStudent();
            AppTestSupport.waitFor("the plus button", () -> main.findViewById(R.id.plus_button).isShown());
            main.findViewById(R.id.plus_button).performClick();
            // Under Robolectric the plus tap only records an intent. Building CreateActActivity
            // from getNextStartedActivity() starts the form with that same intent.
            CreateActActivity form = Robolectric.buildActivity(CreateActActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();

            Spinner types = form.findViewById(R.id.type_of_act_spinner);
            Spinner feelings = form.findViewById(R.id.how_feel_spinner);
            AppTestSupport.waitFor("the spinners", () -> types.getCount() > 1 && feelings.getCount() > 1);
            types.setSelection(1);
            feelings.setSelection(1);
            // A random partner name lets publicAct find exactly this act among those from other
            // tests.
            String partner = "Date Check " + UUID.randomUUID();
            ((EditText) form.findViewById(R.id.community_partner_editText)).setText(partner);
            ((EditText) form.findViewById(R.id.description_act_editText)).setText("Read to kids");
            ((EditText) form.findViewById(R.id.engagement_hours_editText)).setText("2");
            form.findViewById(R.id.date_editText).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The listener's month is zero-based, so 2024, 2, 5 means 5 March 2024, which the
            // field shows as "03/05/24".
            shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2024, 2, 5);
            assertEquals("03/05/24", ((EditText) form.findViewById(R.id.date_editText)).getText().toString());

            form.findViewById(R.id.save_btn).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.waitFor("the act to be saved", form::isFinishing);

            // Truncated to whole seconds because the server's ISO string has no fraction of a
            // second.
            OffsetDateTime picked = form.actModel.actDate.toInstant().atZone(ZoneId.of("Asia/Kolkata"))
                    .toOffsetDateTime().truncatedTo(ChronoUnit.SECONDS);
            assertEquals(LocalDate.of(2024, 3, 5), picked.toLocalDate());
            // The optional [XXX] and [XX] sections accept "+05:30" or "+0530".
            // OffsetDateTime.equals compares both local time and offset, so the server must keep
            // the +05:30 offset, not just the same instant.
            assertEquals(picked, OffsetDateTime.parse((String) AppTestSupport.publicAct(partner).get("participated_at_iso"),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
