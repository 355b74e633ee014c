/*
 * Checks how the app manages FirebaseMessaging topic subscriptions and its notification channel
 * under Robolectric. The first test clears the "all" topic and reruns the application's onCreate,
 * then expects the subscription and the default channel to be back. The second test signs in a
 * newly registered student and waits for the 25, 50 and 75 topics. It then posts a 51-hour act and
 * refreshes the sign-in, after which only "all" and "75" may remain. Both tests read and clear
 * topics through the single messaging instance held in a field.
 */
package com.lorviza.msu50acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorviza.msu50acts.models.createActModels.CreateActModel;
import com.lorviza.msu50acts.models.loginModel.LoginModel;
import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;
import com.lorviza.msu50acts.service.CreateActHttpService;
import com.lorviza.msu50acts.service.LoginHttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** Topics and the notification channel. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final FirebaseMessaging messaging = FirebaseMessaging.getInstance();

    @Test
    public void startPutsTheDeviceOnAllAndCreatesTheChannel() {
        // The stand-in's topics outlive each test's app, so the start runs again on a device on none.
        messaging.unsubscribeFromTopic("all");
        Application app = RuntimeEnvironment.getApplication();
        // Calling onCreate again reruns the start-up path after the unsubscribe above, so the
        // assertions below see only what start-up itself adds.
        app.onCreate();

        assertTrue(messaging.getTopics().contains("all"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void aStudentStaysOnTheMilestonesUntilTheHoursPassThem() throws Exception {
        AppTestSupport.launch();
        for (String topic : new String[]{"25", "50", "75"}) {
            // Clearing the milestones first means the wait below can only pass through
            // subscriptions made by this test's sign-in.
            messaging.unsubscribeFromTopic(topic);
        }
        RegistrationModel student = AppTestSupport.registerStudent();

        LoginModel login = new LoginModel();
        login.email = student.email;
        login.password = student.password;
        AppTestSupport.await(new LoginHttpService().login(login));
        // The wait watches only 75, and the next line then requires all three milestones to be
        // present.
        AppTestSupport.waitFor("the milestone topics", () -> messaging.getTopics().contains("75"));
        assertTrue(messaging.getTopics().containsAll(Arrays.asList("25", "50", "75")));

        CreateActModel act = new CreateActModel();
        act.communityPartner = "Food Bank";
        act.actTypeCode = "HU";
        act.feelingCode = "PR";
        act.actDescription = "Sorted donations";
        // 51 hours passes the 25 and 50 milestones but not 75, which is why exactly those two
        // topics are expected to be dropped.
        act.engagementHours = "51";
        AppTestSupport.await(new CreateActHttpService().create(act.toJsonCreateActModel()));
        // Topics are checked only after this refresh, so the unsubscribes are expected to follow
        // the refreshed sign-in data rather than the create call.
        AppTestSupport.await(new LoginHttpService().refresh());
        AppTestSupport.waitFor("25 and 50 to be left", () -> !messaging.getTopics().contains("50"));
        // The comparison is against an exact set, so a leftover 25 fails here even though the wait
        // above watched only 50.
        assertEquals(new HashSet<>(Arrays.asList("all", "75")), messaging.getTopics());
    }
}
