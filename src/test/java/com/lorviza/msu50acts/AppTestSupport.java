package com.lorviza.msu50acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.msu50acts.models.registrationModel.RegistrationModel;
import com.lorviza.msu50acts.service.RegisterHttpService;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

/**
 * Shared by the tests: one backend replacement per JVM, and waiting on the paused main looper.
 */
public final class AppTestSupport {
    /**
     * Shared by every test in the JVM and started once.
     */
    private static Backend backend;

    private AppTestSupport() {
    }

    /** Starts the backend once and points HttpClient's base URL at it. */
    public static synchronized String startBackend() {
        if (backend == null) {
            backend = Backend.start();
            // Set with the first start only, so every test sees the same base URL.
            System.setProperty("acts.api.url", backend.url());
        }
        return backend.url();
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Under Robolectric's paused looper, posted main-thread work runs only when the looper
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Leaves time for background threads, such as the network and the database,
                // between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A JSON list that the backend serves at this path. */
    public static List<Map<String, Object>> fetch(String path) throws Exception {
        try (InputStream in = new URL(startBackend() + path).openStream()) {
            return new Moshi.Builder().build().<List<Map<String, Object>>>adapter(
                    Types.newParameterizedType(List.class, Map.class)).fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The act with this partner in the backend's public feed. */
    public static Map<String, Object> publicAct(String partner) throws Exception {
        // The limit keeps all acts in one answer. Partner names must be unique for the match to
        // find the right act.
        return fetch("api/v1/acts?limit=1000").stream().filter(act -> partner.equals(act.get("community_partner")))
                .findFirst().orElseThrow(() -> new AssertionError("no act for " + partner));
    }

    /** Runs the call on the main looper until it ends; fails unless it completed. */
    public static void await(Completable call) {
        AtomicReference<Object> result = new AtomicReference<>();
        // result holds "done" or the Throwable, so a failure shows its error in the assertion.
        call.subscribe(() -> result.set("done"), result::set);
        waitFor("the request", () -> result.get() != null);
        assertEquals("done", result.get());
    }

    /**
     * How many lists the results give for two refreshes pushed at once, counted when the database
     * has answered the probe, a query it takes after theirs.
     */
    public static int answersToTwoRefreshes(Subject<String> query, Observable<?> results, Observable<?> probe) {
        List<Object> answers = new ArrayList<>();
        Disposable subscription = results.subscribe(answers::add);
        // Both are pushed back to back with no idle between, so they arrive together.
        query.onNext("");
        query.onNext("");
        List<Object> last = new ArrayList<>();
        // The database answers in order, so once the probe has an answer, both refreshes have been
        // handled.
        Disposable probing = probe.subscribe(last::add);
        waitFor("the database", () -> !last.isEmpty());
        // Disposed before counting, so nothing is added after this point.
        subscription.dispose();
        probing.dispose();
        return answers.size();
    }

    /** Starts the backend and hands the application to the app's services, as its start does. */
    public static void startServices() {
        startBackend();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().setApplicationContext(app);
        // The application context is handed over the way the app's start does.
        AppController.getInstance(app);
    }

    /** Registers a new student through the app's service, which signs them in. */
    public static RegistrationModel registerStudent() {
        startServices();
        RegistrationModel user = new RegistrationModel();
        user.name = "Test Student";
        // nanoTime keeps each email unique. The net id keeps at most 5 digits: ending 1234567
        // gives "ts34567".
        user.email = "student" + System.nanoTime() + "@example.com";
        user.netId = "ts" + (System.nanoTime() % 100000);
        user.bio = "";
        user.password = user.passwordConfirmation = "password1";
        user.userTypeCode = "ST";
        await(new RegisterHttpService().register(user));
        return user;
    }

    /**
     * Starts the app as Android does: the application from the manifest (Robolectric makes it),
     * then the launcher activity that the manifest names, against the backend.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        startBackend();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest, so the test follows whichever activity is the
        // launcher.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** The texts of each row of a list, as its adapter draws them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // A null convertView makes each row build its own view.
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden or empty texts are skipped, but a hidden group is still walked through its
        // children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
