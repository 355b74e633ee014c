/*
 * Checks how DB writes JSON acts and lookup lists into the shared in-memory Realm and what its
 * observable queries emit. Queries emit asynchronously, so latest keeps each query's newest mapped
 * value in an AtomicReference and waitFor polls it. Each subscription goes into one
 * CompositeDisposable, and each stored act is recorded. After each test the subscriptions are
 * disposed and the recorded acts are stored again with deletedAt set, which removes them. Act
 * lists are cut down to ids from 900000 up, so other tests' acts do not count.
 */
package com.lorviza.msu50acts.storage;

import static com.lorviza.msu50acts.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorviza.msu50acts.models.act.Act;
import com.lorviza.msu50acts.models.act.JsonAct;
import com.lorviza.msu50acts.models.actType.ActType;
import com.lorviza.msu50acts.models.feeling.Feeling;
import com.lorviza.msu50acts.models.imageModel.ImageModel;
import com.lorviza.msu50acts.models.imageModel.RealmImageModel;
import com.lorviza.msu50acts.models.userModel.UserModel;
import com.lorviza.msu50acts.models.userType.UserType;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * DB and the repositories over the in-memory Realm. The data is shared by every test in the JVM,
 * so acts use ids from 900000 and are removed again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    /**
     * Holds every query subscription a test makes, so cleanup and the listener test can end them
     * together.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * The acts this test stored, which the cleanup marks deleted.
     */
    private final List<JsonAct> stored = new ArrayList<>();

    @After
    public void removeStoredActs() {
        // Ends the test's queries before the cleanup write.
        subscriptions.dispose();
        for (JsonAct act : stored) {
            // Any non-null deletedAt makes the next store remove the act, and updatedAt is always
            // set on these acts.
            act.deletedAt = act.updatedAt;
        }
        DB.getInstance().store(stored);
        // Waits until each act is gone, so later tests in the same JVM do not see them.
        waitFor("the test acts removed", () -> stored.stream().allMatch(a -> DB.getInstance().getAct(a.id) == null));
    }

    @Test
    public void actsListIsPublicNewestFirstFilteredByTypeAndSearch() {
        // By createdAt the acts run newest first as 900005, 900003, 900002, 900004, 900001, and
        // that is the order the lists must keep.
        JsonAct first = act(900001, "2001-01-01T10:00:00+0000", "dbtA", "u-dbt-1");
        first.communityPartner = "Xyzzy Food Bank";
        JsonAct second = act(900002, "2001-01-03T10:00:00+0000", "dbtB", "u-dbt-2");
        second.description = "Sorted the XYZZY shelves";
        JsonAct hidden = act(900003, "2001-01-04T10:00:00+0000", "dbtA", "u-dbt-1");
        // A non-public act is left out of getAllActs but still belongs to its user's list.
        hidden.isPublic = false;
        JsonAct third = act(900004, "2001-01-02T10:00:00+0000", "dbtA", "u-dbt-2");
        third.reflection = "I learned about xyzzy";
        JsonAct other = act(900005, "2001-01-05T10:00:00+0000", "dbtB", "u-dbt-2");
        // An act with null images must still be stored and listed.
        other.images = null;
        store(first, second, hidden, third, other);

        // Both a null type and a blank search " " mean no filter, so all four public acts come
        // back.
        expectIds("all public acts", DB.getInstance().getAllActs(null, " "), 900005, 900002, 900004, 900001);
        // The type code matches without regard to case: "DBTA" finds the dbtA acts.
        expectIds("acts of a type", DB.getInstance().getAllActs("DBTA", null), 900004, 900001);
        // The search ignores case and looks at partner (900001), description (900002) and
        // reflection (900004); an empty type means no type filter.
        expectIds("acts matching the search", DB.getInstance().getAllActs("", "xyZZy"), 900002, 900004, 900001);
        // The two filters combine: of the dbtB acts only 900002 matches the search.
        expectIds("matching acts of a type", DB.getInstance().getAllActs("dbtB", "xyzzy"), 900002);
        // getUserActs includes the hidden 900003 and keeps newest-first order.
        expectIds("one user's acts", DB.getInstance().getUserActs("u-dbt-1"), 900003, 900001);

        // getAct returns the act with its type, user and image rows joined in.
        Act stored = DB.getInstance().getAct(900004);
        assertEquals("dbtA", stored.actType.code);
        assertEquals("u-dbt-2", stored.user.id);
        assertEquals("img-900004", stored.images.get(0).photoID);
    }

    @Test
    public void deletedActsAreRemovedWithTheirImageRows() {
        JsonAct kept = act(900011, "2001-02-01T10:00:00+0000", "dbtA", "u-dbt-1");
        JsonAct deleted = act(900012, "2001-02-02T10:00:00+0000", "dbtA", "u-dbt-1");
        store(kept, deleted);
        // Waits for the first store to land before storing the deletion.
        waitFor("the acts stored", () -> DB.getInstance().getAct(900012) != null);

        deleted.deletedAt = "2001-02-03T10:00:00+0000";
        store(deleted);

        waitFor("the deleted act removed", () -> DB.getInstance().getAct(900012) == null);
        // The deleted act's image row goes with it, while the kept act still has its one row.
        assertEquals(0, imageRows("img-900012"));
        assertEquals(1, imageRows("img-900011"));
        assertEquals(900011, DB.getInstance().getAct(900011).id);
    }

    @Test
    public void mostRecentUpdateDateIsTheNewestUpdatedAtInLocalTime() {
        // Forces UTC so the expected string does not depend on the machine's zone; the finally
        // block restores the zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            JsonAct older = act(900021, "2001-03-01T10:00:00+0000", "dbtA", "u-dbt-1");
            JsonAct newest = act(900022, "2001-03-02T10:00:00+0000", "dbtA", "u-dbt-1");
            // Only updatedAt decides which act is newest, and storing newest first shows that
            // store order does not matter.
            newest.updatedAt = "2099-06-07T20:30:40+0200";
            store(newest, older);

            waitFor("the acts stored", () -> DB.getInstance().getAct(900021) != null);
            // 20:30:40 at +0200 is 18:30:40 in UTC, printed as "yyyy-MM-dd HH:mm:ss".
            assertEquals("2099-06-07 18:30:40", DB.getInstance().mostRecentUpdateDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void actTypeMenuLeavesOutSOInSortOrder() {
        // The types are stored out of order, and SO has sortOrder 0.
        DB.getInstance().store(Arrays.asList(actType("dbtC", 3), actType("SO", 0), actType("dbtB", 2), actType("dbtA", 1)));

        AtomicReference<List<String>> menu = latest(DB.getInstance().getAllActTypes(), types -> codes(types, t -> t.code));
        // The menu query leaves SO out and sorts by sortOrder; getActTypes keeps SO, which comes
        // first with sortOrder 0.
        waitFor("the menu types", () -> Arrays.asList("dbtA", "dbtB", "dbtC").equals(menu.get()));
        AtomicReference<List<String>> all = latest(DB.getInstance().getActTypes(), types -> codes(types, t -> t.code));
        waitFor("all types", () -> Arrays.asList("SO", "dbtA", "dbtB", "dbtC").equals(all.get()));
    }

    @Test
    public void aLaterShorterListPrunesTheStoredOne() {
        // Each store replaces the whole list. dbtB is missing from the second list, so it is
        // removed, and what remains sorts dbtA (1) before dbtC (3). Feelings and user types are
        // pruned the same way.
        DB.getInstance().store(Arrays.asList(actType("dbtA", 1), actType("dbtB", 2), actType("dbtC", 3)));
        DB.getInstance().store(Arrays.asList(actType("dbtC", 3), actType("dbtA", 1)));
        DB.getInstance().store(Arrays.asList(feeling("dbtF1", 1), feeling("dbtF2", 2)));
        DB.getInstance().store(Arrays.asList(feeling("dbtF2", 2)));
        DB.getInstance().store(Arrays.asList(userType("dbtU1", 1), userType("dbtU2", 2)));
        DB.getInstance().store(Arrays.asList(userType("dbtU1", 1)));

        AtomicReference<List<String>> types = latest(DB.getInstance().getActTypes(), list -> codes(list, t -> t.code));
        AtomicReference<List<String>> feelings = latest(DB.getInstance().getFeelings(), list -> codes(list, f -> f.code));
        AtomicReference<List<String>> userTypes = latest(DB.getInstance().getAllUserTypes(), list -> codes(list, u -> u.code));
        waitFor("the pruned act types", () -> Arrays.asList("dbtA", "dbtC").equals(types.get()));
        waitFor("the pruned feelings", () -> Arrays.asList("dbtF2").equals(feelings.get()));
        waitFor("the pruned user types", () -> Arrays.asList("dbtU1").equals(userTypes.get()));
    }

    @Test
    public void aMissingRowErrorsTheSingleLookups() {
        AtomicInteger errors = new AtomicInteger();
        // None of these ids exist, and each lookup must signal an error rather than emit a value.
        for (Observable<?> lookup : Arrays.asList(DB.getInstance().getSingleUser("u-dbt-none"),
                DB.getInstance().getSingleAct(999999), DB.getInstance().getSingleType("dbtNone"))) {
            subscriptions.add(lookup.subscribe(value -> {}, e -> errors.incrementAndGet()));
        }
        // A count of 3 means every lookup failed.
        waitFor("an error from each lookup", () -> errors.get() == 3);
    }

    @Test
    public void disposingAQueryReleasesItsRealmListener() throws Exception {
        // Reads Realm's static LISTENERS list by reflection, so the test can count its entries
        // before and after the queries.
        Field field = Realm.class.getDeclaredField("LISTENERS");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        int before = listeners.size();
        // Each of the three queries is subscribed through latest, so its subscription lands in
        // subscriptions.
        List<AtomicReference<Integer>> sizes = Arrays.asList(latest(DB.getInstance().getAllActs(null, null), List::size),
                latest(DB.getInstance().getUserActs("u-dbt-1"), List::size), latest(DB.getInstance().getAllActTypes(), List::size));
        // Waits for a first value from each query, so its listener is in place before the
        // subscriptions end.
        waitFor("the first lists", () -> sizes.stream().allMatch(size -> size.get() != null));

        // clear disposes every subscription but leaves the composite usable, and the listener
        // count must fall back to its earlier size.
        subscriptions.clear();
        waitFor("the listeners released", () -> listeners.size() == before);
    }

    /**
     * Records the acts before storing them, so the cleanup removes them even if the test fails.
     */
    private void store(JsonAct... acts) {
        stored.addAll(Arrays.asList(acts));
        DB.getInstance().store(Arrays.asList(acts));
    }

    private void expectIds(String what, Observable<List<Act>> acts, Integer... ids) {
        // Drops ids below 900000, leaving out acts other tests left in the shared Realm.
        AtomicReference<List<Integer>> found = latest(acts, list -> list.stream()
                .map(a -> a.id).filter(id -> id >= 900000).collect(Collectors.toList()));
        // List equality also checks the order.
        waitFor(what, () -> Arrays.asList(ids).equals(found.get()));
    }

    /**
     * Stays null until the first emission, then holds the mapped value of the newest one.
     */
    private <T, R> AtomicReference<R> latest(Observable<T> observable, Function<T, R> mapper) {
        AtomicReference<R> latest = new AtomicReference<>();
        subscriptions.add(observable.subscribe(value -> latest.set(mapper.apply(value))));
        return latest;
    }

    private static <T> List<String> codes(List<T> list, Function<T, String> code) {
        return list.stream().map(code).collect(Collectors.toList());
    }

    private static long imageRows(String photoId) {
        // try-with-resources closes this Realm instance after the count.
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(RealmImageModel.class).equalTo("photoID", photoId).findAll().size();
        }
    }

    /**
     * updatedAt starts equal to createdAt, and the image id "img-" plus the act id lets tests
     * count that act's image rows.
     */
    private static JsonAct act(int id, String createdAt, String typeCode, String userId) {
        JsonAct act = new JsonAct();
        act.id = id;
        act.createdAt = createdAt;
        act.updatedAt = createdAt;
        act.isPublic = true;
        act.communityPartner = "Partner " + id;
        act.description = "Description " + id;
        act.actType = actType(typeCode, 1);
        act.user = new UserModel();
        act.user.id = userId;
        act.user.email = userId + "@example.com";
        act.user.name = "User " + userId;
        act.user.type = userType("dbtUT", 1);
        ImageModel image = new ImageModel();
        image.photoID = "img-" + id;
        image.photoURL = "http://127.0.0.1/img-" + id + ".png";
        act.images = new ImageModel[]{image};
        return act;
    }

    private static ActType actType(String code, int sortOrder) {
        ActType type = new ActType();
        type.code = code;
        type.name = "Type " + code;
        type.color = "336699";
        type.sortOrder = sortOrder;
        return type;
    }

    private static Feeling feeling(String code, int sortOrder) {
        Feeling feeling = new Feeling();
        feeling.code = code;
        feeling.name = "Feeling " + code;
        feeling.emoji = ":)";
        feeling.sortOrder = sortOrder;
        return feeling;
    }

    private static UserType userType(String code, int sortOrder) {
        UserType type = new UserType();
        type.code = code;
        type.name = "User type " + code;
        type.sortOrder = sortOrder;
        return type;
    }
}
