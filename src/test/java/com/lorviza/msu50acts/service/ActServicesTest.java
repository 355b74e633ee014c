/*
 * Drives the act create, update, delete and download services and checks both what each request
 * returns and what reaches the local database. As used here, await gives back a call's Throwable,
 * or null when the call succeeded, so a failure is cast to HttpException to read its status.
 * signUp logs in a fresh user whose token the later requests send. storedActsOf polls the database
 * query until the downloaded acts show up.
 */
package com.lorviza.msu50acts.service;

import static com.lorviza.msu50acts.service.AccountServicesTest.await;
import static com.lorviza.msu50acts.service.AccountServicesTest.errorBody;
import static com.lorviza.msu50acts.service.AccountServicesTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.createActModels.CreateActModel;
import com.lorviza.msu50acts.models.errorModels.createAct.CreateActErrors;
import com.lorviza.msu50acts.models.errorModels.createAct.CreateActErrorsWrap;
import com.lorviza.msu50acts.models.tokenModel.JwtUserModel;
import com.lorviza.msu50acts.storage.DB;
import com.lorviza.msu50acts.utility.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;

import io.reactivex.observers.TestObserver;
import retrofit2.HttpException;

/** Creating, editing, deleting and downloading acts through the app's services. */
@RunWith(RobolectricTestRunner.class)
public class ActServicesTest {
    @Before
    public void setUp() {
        // Runs before every test, so each test's requests go to freshly started services.
        AppTestSupport.startServices();
    }

    /**
     * A valid act that each test changes one field at a time: an earlier day, whole-number hours
     * and codes the refusal test leaves alone.
     */
    private static CreateActModel act() {
        CreateActModel model = new CreateActModel();
        model.communityPartner = "Campus Garden";
        model.actTypeCode = "EN";
        model.feelingCode = "HA";
        // 86400000 ms is one day, so the act is dated yesterday; the refusal test moves the date a
        // day ahead instead.
        model.actDate = new Date(System.currentTimeMillis() - 86400000L);
        model.actDescription = "Weeded the raised beds.";
        model.engagementHours = "3";
        return model;
    }

    /** The user's acts as the local database holds them, once it holds some. */
    private static List<Act> storedActsOf(String userId) {
        // The query can emit an empty list before the downloaded acts are written, so the wait
        // looks at the latest emission and needs it to be non-empty.
        TestObserver<List<Act>> acts = DB.getInstance().getUserActs(userId).test();
        AppTestSupport.waitFor("the user's stored acts", () -> acts.valueCount() > 0 && !acts.values().get(acts.valueCount() - 1).isEmpty());
        // Ends the subscription once the wait is over, so the observer takes no further emissions.
        acts.dispose();
        return acts.values().get(acts.valueCount() - 1);
    }

    @Test
    public void createRefusalsNameEachBadFieldAndNeedAToken() throws Exception {
        signUp();
        CreateActModel model = act();
        // Four fields are made invalid (empty partner, unknown feeling, fractional hours, future
        // date), and act type and description stay valid, so only those two errors must be null.
        model.communityPartner = "";
        model.feelingCode = "XX";
        model.engagementHours = "1.5";
        model.actDate = new Date(System.currentTimeMillis() + 86400000L);
        // errorBody expects status 400 and reads the body as CreateActErrorsWrap, whose errors
        // hold one entry per bad field.
        CreateActErrors errors = errorBody(await(new CreateActHttpService().create(model.toJsonCreateActModel())), 400,
                CreateActErrorsWrap.class).errors;
        assertNotNull(errors.communityPartnerError);
        assertNotNull(errors.feelingError);
        assertNotNull(errors.engagementHoursError);
        assertNotNull(errors.participatedAtError);
        assertNull(errors.actTypeError);
        assertNull(errors.descriptionError);

        // Blanking the stored token makes the next request unauthenticated, so it fails with 401
        // before any field check.
        PreferenceManager.getInstance().storeStringPreference("TOKEN_PREF_KEY", "");
        Throwable refused = await(new CreateActHttpService().create(act().toJsonCreateActModel()));
        assertEquals(401, ((HttpException) refused).code());
    }

    @Test
    public void aCreatedActCountsGetsItsTypesPictureAndCanBeEditedAndDeleted() {
        JwtUserModel user = signUp();
        // Creating an act writes nothing locally; the profile download that follows is what stores
        // it.
        assertNull(await(new CreateActHttpService().create(act().toJsonCreateActModel())));
        assertNull(await(new ProfileHttpService().acts()));
        Act act = storedActsOf(user.id).get(0);
        assertEquals("Campus Garden", act.communityPartner);
        // The hours are sent as the string "3" and come back as the number 3.
        assertEquals(3, act.engagementHours);
        assertTrue(act.images.get(0).photoURL.endsWith("/images/type-en.png"));

        // refresh reloads the user into preferences, where the single created act gives a count of
        // 1 and 3 hours.
        assertNull(await(new LoginHttpService().refresh()));
        assertEquals(1, JwtUserModel.createFromPreferences().actCount);
        assertEquals(3, JwtUserModel.createFromPreferences().actHours);

        // Starting from the stored act keeps its id, so the update edits this act.
        CreateActModel edit = act.toCreateActModel();
        edit.communityPartner = "Campus Garden East";
        assertNull(await(new CreateActHttpService().update(edit.toJsonCreateActModel())));
        // Act 1 is a seeded act owned by someone else, so updating it is refused with 404.
        edit.id = 1;
        assertEquals("another user's act", 404, ((HttpException) await(new CreateActHttpService().update(edit.toJsonCreateActModel()))).code());
        // The edit reaches the database only after the user's acts are downloaded again, hence the
        // wait.
        assertNull(await(new ActsHttpService().userActs()));
        AppTestSupport.waitFor("the edit", () -> "Campus Garden East".equals(DB.getInstance().getAct(act.id).communityPartner));
        // Editing the act leaves its picture unchanged.
        assertEquals(act.images.get(0).photoID, DB.getInstance().getAct(act.id).images.get(0).photoID);

        assertNull(await(new ActsHttpService().delete(String.valueOf(act.id))));
        assertNull(await(new ActsHttpService().userActs()));
        AppTestSupport.waitFor("the deleted act to go", () -> DB.getInstance().getAct(act.id) == null);
    }

    @Test
    public void actsDownloadBringsNewPublicActsWithTheirUserTypeAndDates() {
        // The poster's own act proves the download brings new acts along with the seeded ones.
        JwtUserModel poster = signUp();
        assertNull(await(new CreateActHttpService().create(act().toJsonCreateActModel())));

        assertNull(await(new ActsHttpService().getAll()));
        assertEquals("Test Volunteer", storedActsOf(poster.id).get(0).user.name);
        Act seeded = DB.getInstance().getAct(1);
        assertEquals("Red Cedar River Watch", seeded.communityPartner);
        assertEquals("EN", seeded.actType.code);
        assertEquals("ST", seeded.user.type.code);
        assertEquals("PR", seeded.feeling.code);
        assertEquals(1, seeded.images.size());
        // Comparing epoch milliseconds checks the instant the offset timestamp names, whatever the
        // default time zone.
        assertEquals(OffsetDateTime.parse("2026-04-18T09:00:00-04:00").toInstant().toEpochMilli(), seeded.participatedAt.getTime());
    }
}
