/*
 * Calls the app's login, registration, refresh and profile services against the backend that
 * startServices brings up before each test. The tests check both the stored sign-in state and the
 * bodies of refusals. The await helper reduces a Completable to its first error or null, and
 * errorBody asserts an HttpException's status and parses its body with Moshi. registration builds
 * a valid model that tests then break field by field, and signUp registers a unique address.
 * ownActs reads the signed-in user's acts over plain HTTP with the stored bearer token, so the
 * token's stats can be recomputed.
 */
package com.lorviza.msu50acts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.lorviza.msu50acts.AppTestSupport;
import com.lorviza.msu50acts.models.errorModels.login.LoginErrorsWrap;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrors;
import com.lorviza.msu50acts.models.errorModels.registration.RegistrationErrorsWrap;
import com.lorviza.msu50acts.models.loginModel.LoginModel;
import com.lorviza.msu50acts.models.registrationModel.ProfileModel;
import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;
import com.lorviza.msu50acts.models.tokenModel.JwtActStat;
import com.lorviza.msu50acts.models.tokenModel.JwtUserModel;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import retrofit2.HttpException;

/** Sign-in, registration, token refresh and profile update through the app's services. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    @Before
    public void setUp() {
        AppTestSupport.startServices();
    }

    /** Runs the call to its end and returns its error, or null when it completed. */
    static Throwable await(Completable call) {
        TestObserver<Void> observer = call.test();
        // isTerminated becomes true after either completion or an error, so both outcomes end the
        // wait.
        AppTestSupport.waitFor("the request", observer::isTerminated);
        // A Completable ends with at most one error, so the first entry is the only one.
        return observer.errors().isEmpty() ? null : observer.errors().get(0);
    }

    static <T> T errorBody(Throwable error, int code, Class<T> type) throws Exception {
        assertTrue(String.valueOf(error), error instanceof HttpException);
        assertEquals(code, ((HttpException) error).code());
        // Any error other than an HttpException fails the assertion above with its text as the
        // message, before the body is read here.
        return new Moshi.Builder().build().adapter(type).fromJson(((HttpException) error).response().errorBody().string());
    }

    static RegistrationModel registration(String email) {
        RegistrationModel model = new RegistrationModel();
        model.name = "Test Volunteer";
        model.email = email;
        // The FA type is used with an empty net id; the second register test shows that a student
        // is refused without one.
        model.netId = "";
        model.bio = "Here to help.";
        model.password = "longenough";
        model.passwordConfirmation = "longenough";
        model.userTypeCode = "FA";
        return model;
    }

    /** Registers a new user, which signs it in, and returns the stored user. */
    static JwtUserModel signUp() {
        // System.nanoTime keeps each address new, so repeated runs against the same backend are
        // not refused as taken.
        String email = "user" + System.nanoTime() + "@example.com";
        assertNull(await(new RegisterHttpService().register(registration(email))));
        // The user is read back from preferences, which the successful registration is expected to
        // have filled.
        return JwtUserModel.createFromPreferences();
    }

    private static LoginModel login(String email, String password) {
        LoginModel model = new LoginModel();
        model.email = email;
        model.password = password;
        return model;
    }

    @Test
    public void loginStoresTheTokensAndTheUserWithStatsCountedFromTheActs() throws Exception {
        assertNull(await(new LoginHttpService().login(login("sam@example.com", "spartans1"))));

        assertNotEquals("", PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", ""));
        JwtUserModel user = JwtUserModel.createFromPreferences();
        assertEquals("Sam Sparty", PreferenceManager.getInstance().retrieveStringPreference("NAME_PREF_KEY", ""));
        assertEquals("ST", user.type.code);
        assertEquals("spartysa", user.netId);
        // Other tests may add acts for this user, so the counts are checked against its act list.
        int count = 0, hours = 0, environmentHours = 0;
        for (Map<String, Object> act : ownActs()) {
            // Deleted acts are skipped so that the sums match what the stored user reports.
            if (act.get("deleted_at_iso") == null) {
                count++;
                hours += ((Number) act.get("engagement_hours")).intValue();
                environmentHours += "EN".equals(((Map<?, ?>) act.get("type")).get("code"))
                        ? ((Number) act.get("engagement_hours")).intValue() : 0;
            }
        }
        // At least four acts are required so that these comparisons are not trivially made against
        // zero.
        assertTrue(count >= 4);
        assertEquals(count, user.actCount);
        assertEquals(hours, user.actHours);
        // Only the EN stat is recomputed and compared; the other type stats go unchecked.
        for (JwtActStat stat : user.actStats) {
            if (stat.code.equals("EN")) {
                assertEquals(environmentHours, stat.hours);
            }
        }
    }

    private static List<Map<String, Object>> ownActs() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.startBackend() + "api/v1/auth/acts").openConnection();
        // The token stored by the login above authorises this request.
        connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getInstance().retrieveStringPreference("TOKEN_PREF_KEY", ""));
        try (InputStream in = connection.getInputStream()) {
            return new Moshi.Builder().build().<List<Map<String, Object>>>adapter(
                    Types.newParameterizedType(List.class, Map.class)).fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void loginRefusalsCarryFieldErrorsOrThePlainInvalidPairText() throws Exception {
        // An empty email and password give a 400 with an error list for each field.
        LoginErrorsWrap empty = errorBody(await(new LoginHttpService().login(login("", ""))), 400, LoginErrorsWrap.class);
        assertNotNull(empty.errors.emailErrors);
        assertNotNull(empty.errors.passwordErrors);

        Throwable wrong = await(new LoginHttpService().login(login("sam@example.com", "not-the-password")));
        assertEquals(401, ((HttpException) wrong).code());
        // A wrong password gives a 401 whose body is plain text, not the field-error JSON.
        assertEquals("Invalid email or password.", ((HttpException) wrong).response().errorBody().string());
    }

    @Test
    public void registerRefusalsNameEachBadField() throws Exception {
        RegistrationModel model = registration("not-an-email");
        model.password = "short";
        model.userTypeCode = "XX";
        RegistrationErrors errors = errorBody(await(new RegisterHttpService().register(model)), 400,
                RegistrationErrorsWrap.class).errors;
        assertNotNull(errors.emailErrors);
        assertNotNull(errors.passwordErrors);
        assertNotNull(errors.passwordConfirmationErrors);
        assertNotNull(errors.userTypeErrors);
        // nameErrors stays null because the name is valid, showing that errors come back only for
        // the bad fields.
        assertNull(errors.nameErrors);

        // An address differing only in case still counts as taken, and type ST with the empty net
        // id also draws a net id error.
        model = registration("SAM@example.com");
        model.userTypeCode = "ST";
        errors = errorBody(await(new RegisterHttpService().register(model)), 400, RegistrationErrorsWrap.class).errors;
        assertEquals("The email has already been taken.", errors.emailErrors[0]);
        assertNotNull("a student needs a net id", errors.netIdErrors);
    }

    @Test
    public void registerSignsTheNewUserIn() {
        JwtUserModel user = signUp();

        assertEquals("Test Volunteer", user.name);
        assertEquals("FA", user.type.code);
        assertEquals(0, user.actCount);
        assertTrue(user.email.startsWith("user"));
    }

    @Test
    public void aRefreshTokenIsExchangedOnlyOnce() throws Exception {
        assertNull(await(new LoginHttpService().login(login("dana@example.com", "greenwhite2"))));
        String used = PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", "");

        assertNull(await(new LoginHttpService().refresh()));
        assertNotEquals(used, PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", ""));
        assertEquals("Dana Green", JwtUserModel.createFromPreferences().name);

        // Restoring the first refresh token and refreshing again must fail, so each refresh token
        // can be exchanged only once.
        PreferenceManager.getInstance().storeStringPreference("REFRESH_PREF_KEY", used);
        Throwable refused = await(new LoginHttpService().refresh());
        assertEquals(401, ((HttpException) refused).code());
    }

    @Test
    public void profileUpdateSavesAndStoresTheNewToken() throws Exception {
        JwtUserModel user = signUp();
        ProfileModel profile = new ProfileModel();
        profile.name = "Renamed Volunteer";
        profile.email = user.email;
        profile.bio = "New bio";
        profile.netId = "newnet1";
        profile.userTypeCode = "ST";

        assertNull(await(new ProfileHttpService().update(profile)));
        JwtUserModel updated = JwtUserModel.createFromPreferences();
        assertEquals("Renamed Volunteer", updated.name);
        assertEquals("ST", updated.type.code);
        assertEquals("newnet1", updated.netId);

        // Another user's address is refused with a 400, and the stored user keeps its own email
        // afterwards.
        profile.email = "dana@example.com";
        RegistrationErrors errors = errorBody(await(new ProfileHttpService().update(profile)), 400,
                RegistrationErrorsWrap.class).errors;
        assertNotNull(errors.emailErrors);
        assertEquals(user.email, JwtUserModel.createFromPreferences().email);
    }
}
