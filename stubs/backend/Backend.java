// Stand-in for the acts server: an in-memory JSON API on the JDK's HTTP server, seeded from /backend/seed.json.
package backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    private static final ZoneId ZONE = ZoneId.of("America/Detroit");
    // Offsets go out as "-0500": the app's "ZZZZZ" pattern reads that form on Android and on the JVM.
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final DateTimeFormatter ISO_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    private static final DateTimeFormatter AFTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern NET_ID = Pattern.compile("[A-Za-z0-9]{1,8}");
    private static final Pattern WHOLE = Pattern.compile("\\d{1,4}");
    private static final Pattern ACT_PATH = Pattern.compile("/api/v1/(auth/acts/(?:update|delete)/|acts/)(\\d{1,9})");
    private static final int MIN_PASSWORD = 8;
    private static final long TOKEN_SECONDS = 3600;

    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private HttpServer server;
    private String url;

    private List<Map<String, Object>> actTypes, feelings, userTypes;
    private String thirdPartyUserType;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Act> acts = new LinkedHashMap<>();
    // image id -> url, and served file name -> bytes
    private final Map<String, String> images = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private int nextUserId = 1, nextActId = 1, nextImageId = 1;

    static class User {
        String id, email, name, bio, photoUrl, type, netId, salt, passwordHash;
        OffsetDateTime createdAt;
    }

    static class Act {
        int id;
        User user;
        String type, feeling, partner, description, reflection;
        boolean isPublic;
        Double latitude, longitude;
        int hours;
        OffsetDateTime createdAt, updatedAt, deletedAt, participatedAt;
        List<String> images = new ArrayList<>();
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class BadRequest extends Exception {
        BadRequest(String message) { super(message); }
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.random.nextBytes(b.key);
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            b.url = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
            b.loadSeed();
            b.server.createContext("/", b::handle);
            b.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return url;
    }

    // Seed

    @SuppressWarnings("unchecked")
    private void loadSeed() throws IOException {
        Map<String, Object> seed;
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            seed = (Map<String, Object>) wholeNumbers(json.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        for (Map.Entry<String, Object> image : ((Map<String, Object>) seed.get("images")).entrySet()) {
            files.put(image.getKey(), Png.solid((String) image.getValue()));
        }
        actTypes = (List<Map<String, Object>>) seed.get("act_types");
        for (Map<String, Object> type : actTypes) {
            type.put("photo_url", resolve(str(type, "photo_url")));
            images.put(str(type, "photo_id"), str(type, "photo_url"));
        }
        feelings = (List<Map<String, Object>>) seed.get("feelings");
        userTypes = (List<Map<String, Object>>) seed.get("user_types");
        thirdPartyUserType = str(seed, "third_party_user_type");
        for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
            User user = new User();
            user.id = str(u, "id");
            user.createdAt = OffsetDateTime.parse(str(u, "created_at"), ISO_IN);
            fillUser(user, u);
            user.photoUrl = resolve(str(u, "photo_url"));
            setPassword(user, str(u, "password"));
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.id) + 1);
        }
        for (Map<String, Object> a : (List<Map<String, Object>>) seed.get("acts")) {
            Act act = new Act();
            act.id = ((Number) a.get("id")).intValue();
            act.user = users.get(str(a, "user"));
            act.createdAt = OffsetDateTime.parse(str(a, "created_at"), ISO_IN);
            act.updatedAt = act.createdAt;
            fillAct(act, a);
            acts.put(act.id, act);
            nextActId = Math.max(nextActId, act.id + 1);
        }
    }

    /** Turns the parser's whole doubles back into integers, so sort_order reads 1 and not 1.0. */
    @SuppressWarnings("unchecked")
    private static Object wholeNumbers(Object value) {
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((k, v) -> wholeNumbers(v));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(Backend::wholeNumbers);
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).longValue();
        }
        return value;
    }

    /** Makes "/images/..." absolute; no picture is null, since the app's Picasso calls refuse "". */
    private String resolve(String path) {
        return path.isEmpty() ? null : path.startsWith("/") ? url + path.substring(1) : path;
    }

    // HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders());
            }
        } catch (BadRequest e) {
            reply = status(400, message(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = status(500, message("Server error."));
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, byte[] body, Headers headers)
            throws BadRequest {
        Matcher idPath = ACT_PATH.matcher(path);
        int id = idPath.matches() ? Integer.parseInt(idPath.group(2)) : -1;
        String call = method + " " + (id >= 0 ? "/api/v1/" + idPath.group(1) + "{id}" : path);
        if (method.equals("GET") && path.startsWith("/images/")) {
            byte[] file = files.get(path.substring("/images/".length()));
            return file == null ? notFound() : new Reply(200, Png.isPng(file) ? "image/png" : "image/jpeg", file);
        }
        switch (call) {
            case "GET /api/v1/acts/types": return status(200, actTypes);
            case "GET /api/v1/acts/feelings": return status(200, feelings);
            case "GET /api/v1/user/types": return status(200, userTypes);
            case "GET /api/v1/acts": return actsFeed(query);
            case "GET /api/v1/acts/{id}": return acts.containsKey(id) ? status(200, actJson(acts.get(id))) : notFound();
            case "POST /api/v1/register": return register(jsonBody(body));
            case "POST /api/v1/login": return login(jsonBody(body));
            case "POST /api/v1/login/third-party": return thirdPartyLogin(jsonBody(body));
            case "POST /api/v1/refresh": return refresh(jsonBody(body));
            case "POST /api/v1/forgot/password": return forgotPassword(jsonBody(body));
            default: break;
        }
        if (!path.startsWith("/api/v1/auth/")) {
            return notFound();
        }
        User user = authenticate(headers.getFirst("Authorization"));
        if (user == null) {
            return status(401, message("Unauthenticated."));
        }
        switch (call) {
            case "GET /api/v1/auth/acts":
            case "POST /api/v1/auth/acts": return status(200, userActs(user));
            case "POST /api/v1/auth/acts/create": return saveAct(user, null, jsonBody(body));
            case "PUT /api/v1/auth/acts/update/{id}":
                Act act = ownAct(user, id);
                return act == null ? notFound() : saveAct(user, act, jsonBody(body));
            case "DELETE /api/v1/auth/acts/delete/{id}": return deleteAct(ownAct(user, id));
            case "POST /api/v1/auth/acts/picture": return actPicture(headers, body);
            case "POST /api/v1/auth/profile/picture": return profilePicture(user, headers, body);
            case "POST /api/v1/auth/profile/update": return updateProfile(user, jsonBody(body));
            case "DELETE /api/v1/auth/profile/delete": return deleteProfile(user);
            default: return notFound();
        }
    }

    private Reply status(int status, Object body) {
        return new Reply(status, "application/json", json.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return status(404, message("Not found."));
    }

    private Reply errors(Map<String, List<String>> errors) {
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("errors", errors);
        return status(400, wrap);
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private static void add(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> jsonBody(byte[] body) throws BadRequest {
        try {
            Object value = body.length == 0 ? null : json.fromJson(new String(body, StandardCharsets.UTF_8));
            return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
        } catch (IOException | RuntimeException e) {
            throw new BadRequest("Malformed JSON.");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** A trimmed text value; whole JSON numbers come without ".0". */
    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return Long.toString(((Double) value).longValue());
        }
        return value == null ? "" : value.toString().trim();
    }

    private static Map<String, Object> byCode(List<Map<String, Object>> list, String code) {
        for (Map<String, Object> item : list) {
            if (code.equals(item.get("code"))) {
                return item;
            }
        }
        return null;
    }

    private static String iso(OffsetDateTime date) {
        return date == null ? null : ISO.format(date);
    }

    private static OffsetDateTime now() {
        return OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
    }

    // JSON shapes

    private Map<String, Object> userJson(User user) {
        int count = 0, hours = 0;
        for (Act act : acts.values()) {
            if (act.user == user && act.deletedAt == null) {
                count++;
                hours += act.hours;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", user.id);
        m.put("created_at_iso", iso(user.createdAt));
        m.put("email", user.email);
        m.put("name", user.name);
        m.put("bio", user.bio);
        m.put("photo_url", user.photoUrl);
        m.put("type", byCode(userTypes, user.type));
        m.put("act_count", count);
        m.put("act_hours", hours);
        return m;
    }

    private Map<String, Object> actJson(Act act) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", act.id);
        m.put("created_at_iso", iso(act.createdAt));
        m.put("updated_at_iso", iso(act.updatedAt));
        m.put("deleted_at_iso", iso(act.deletedAt));
        m.put("participated_at_iso", iso(act.participatedAt));
        m.put("start_at_iso", null);
        m.put("end_at_iso", null);
        m.put("latitude", act.latitude);
        m.put("longitude", act.longitude);
        m.put("community_partner", act.partner);
        m.put("description", act.description);
        m.put("reflection", act.reflection);
        m.put("public", act.isPublic);
        m.put("opportunity", false);
        m.put("engagement_hours", act.hours);
        m.put("user", userJson(act.user));
        m.put("type", byCode(actTypes, act.type));
        m.put("feeling", byCode(feelings, act.feeling));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String imageId : act.images) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("photo_id", imageId);
            image.put("photo_url", images.get(imageId));
            list.add(image);
        }
        m.put("images", list);
        return m;
    }

    // Tokens

    private Map<String, Object> tokenPair(User user) {
        long now = Instant.now().getEpochSecond();
        Map<String, Object> data = userJson(user);
        data.put("net_id", user.netId);
        List<Map<String, Object>> stats = new ArrayList<>();
        for (Map<String, Object> type : actTypes) {
            int count = 0, hours = 0;
            for (Act act : acts.values()) {
                if (act.user == user && act.deletedAt == null && act.type.equals(type.get("code"))) {
                    count++;
                    hours += act.hours;
                }
            }
            Map<String, Object> stat = new LinkedHashMap<>();
            stat.put("code", type.get("code"));
            stat.put("acts", count);
            stat.put("hours", hours);
            stats.add(stat);
        }
        data.put("act_stats", stats);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("jti", UUID.randomUUID().toString());
        payload.put("iat", now);
        payload.put("nbf", now);
        payload.put("exp", now + TOKEN_SECONDS);
        payload.put("iss", url);
        payload.put("data", data);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(json.toJson(payload).getBytes(StandardCharsets.UTF_8));

        byte[] refresh = new byte[32];
        random.nextBytes(refresh);
        String refreshToken = b64.encodeToString(refresh);
        refreshTokens.put(refreshToken, user.id);

        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("token", signed + "." + b64.encodeToString(hmac(signed)));
        pair.put("refresh", refreshToken);
        return pair;
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of a "Bearer" JWT with a valid signature inside its validity window, else null. */
    @SuppressWarnings("unchecked")
    private User authenticate(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = header.substring("Bearer ".length()).trim().split("\\.");
        try {
            if (parts.length != 3 || !MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]),
                    Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            Map<String, Object> payload = (Map<String, Object>) json.fromJson(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            long now = Instant.now().getEpochSecond();
            if (now < ((Number) payload.get("nbf")).longValue() || now >= ((Number) payload.get("exp")).longValue()) {
                return null;
            }
            return users.get(str((Map<String, Object>) payload.get("data"), "id"));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // Users

    private void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(
                    digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private void fillUser(User user, Map<String, Object> body) {
        user.name = str(body, "name");
        user.email = str(body, "email");
        user.bio = str(body, "bio");
        user.netId = str(body, "net_id");
        user.type = str(body, "user_type");
    }

    /** Field checks shared by register and profile update; self is the user being edited. */
    private Map<String, List<String>> checkUser(Map<String, Object> body, User self) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String email = str(body, "email"), netId = str(body, "net_id"), type = str(body, "user_type");
        if (str(body, "name").isEmpty()) {
            add(errors, "name", "The name field is required.");
        }
        if (email.isEmpty()) {
            add(errors, "email", "The email field is required.");
        } else if (!EMAIL.matcher(email).matches()) {
            add(errors, "email", "The email must be a valid email address.");
        } else if (byEmail(email) != null && byEmail(email) != self) {
            add(errors, "email", "The email has already been taken.");
        }
        if (type.isEmpty()) {
            add(errors, "user_type", "The user type field is required.");
        } else if (byCode(userTypes, type) == null) {
            add(errors, "user_type", "The selected user type is invalid.");
        }
        if (!netId.isEmpty() && !NET_ID.matcher(netId).matches()) {
            add(errors, "net_id", "The net id must be 1 to 8 letters or digits.");
        } else if (netId.isEmpty() && type.equalsIgnoreCase("ST")) {
            add(errors, "net_id", "The net id field is required for students.");
        }
        return errors;
    }

    private Reply register(Map<String, Object> body) {
        Map<String, List<String>> errors = checkUser(body, null);
        String password = body.get("password") == null ? "" : body.get("password").toString();
        if (password.isEmpty()) {
            add(errors, "password", "The password field is required.");
        } else if (password.length() < MIN_PASSWORD) {
            add(errors, "password", "The password must be at least " + MIN_PASSWORD + " characters.");
        }
        if (!password.equals(body.get("password_confirmation"))) {
            add(errors, "password_confirmation", "The password confirmation does not match.");
        }
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        User user = new User();
        user.id = Integer.toString(nextUserId++);
        user.createdAt = now();
        fillUser(user, body);
        setPassword(user, password);
        users.put(user.id, user);
        Map<String, Object> reply = tokenPair(user);
        reply.put("user", userJson(user));
        return status(200, reply);
    }

    private Reply login(Map<String, Object> body) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String email = str(body, "email"), password = body.get("password") == null ? "" : body.get("password").toString();
        if (email.isEmpty()) {
            add(errors, "email", "The email field is required.");
        }
        if (password.isEmpty()) {
            add(errors, "password", "The password field is required.");
        }
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        User user = byEmail(email);
        if (user == null || user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, password))) {
            return new Reply(401, "text/plain; charset=utf-8", "Invalid email or password.".getBytes(StandardCharsets.UTF_8));
        }
        return status(200, tokenPair(user));
    }

    /** The sign-in stand-in's token names the account: the same token finds the same user. */
    private Reply thirdPartyLogin(Map<String, Object> body) {
        String token = str(body, "token");
        if (token.isEmpty()) {
            Map<String, List<String>> errors = new LinkedHashMap<>();
            add(errors, "token", "The token field is required.");
            return errors(errors);
        }
        String email = "fb-" + hash("", token).replaceAll("[^A-Za-z0-9]", "").substring(0, 12).toLowerCase() + "@example.com";
        User user = byEmail(email);
        if (user == null) {
            user = new User();
            user.id = Integer.toString(nextUserId++);
            user.createdAt = now();
            user.email = email;
            user.name = "Facebook User";
            user.bio = "";
            user.netId = "";
            user.type = thirdPartyUserType;
            users.put(user.id, user);
        }
        return status(200, tokenPair(user));
    }

    private Reply refresh(Map<String, Object> body) {
        String userId = refreshTokens.remove(str(body, "refresh"));
        if (userId == null || !users.containsKey(userId)) {
            return status(401, message("Invalid refresh token."));
        }
        return status(200, tokenPair(users.get(userId)));
    }

    private Reply forgotPassword(Map<String, Object> body) {
        String email = str(body, "email");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (email.isEmpty()) {
            add(errors, "email", "The email field is required.");
        } else if (byEmail(email) == null) {
            add(errors, "email", "We can't find a user with that email address.");
        }
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        // No mail leaves this stand-in; the reset is only logged.
        System.out.println("backend: password reset link sent to " + email);
        return status(200, message("We have emailed your password reset link."));
    }

    private Reply updateProfile(User user, Map<String, Object> body) {
        Map<String, List<String>> errors = checkUser(body, user);
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        fillUser(user, body);
        return status(200, tokenPair(user));
    }

    private Reply profilePicture(User user, Headers headers, byte[] body) {
        Object stored = storeImage(headers, body);
        if (stored instanceof Reply) {
            return (Reply) stored;
        }
        user.photoUrl = images.get((String) stored);
        return status(200, tokenPair(user));
    }

    private Reply deleteProfile(User user) {
        users.remove(user.id);
        refreshTokens.values().removeIf(user.id::equals);
        for (Act act : acts.values()) {
            if (act.user == user && act.deletedAt == null) {
                act.deletedAt = now();
                act.updatedAt = act.deletedAt;
            }
        }
        return new Reply(204, null, new byte[0]);
    }

    // Acts

    /** Public acts (and deleted ones with withDeleted=Y) updated at or after "after", oldest change first. */
    private Reply actsFeed(Map<String, String> query) throws BadRequest {
        Instant after = Instant.MIN;
        int limit;
        try {
            limit = Integer.parseInt(query.getOrDefault("limit", "100"));
            if (query.containsKey("after")) {
                // The app sends its newest stored update in the device's zone, which is this JVM's.
                after = LocalDateTime.parse(query.get("after"), AFTER).atZone(ZoneId.systemDefault()).toInstant();
            }
        } catch (RuntimeException e) {
            throw new BadRequest("Invalid limit or after.");
        }
        boolean withDeleted = "Y".equalsIgnoreCase(query.get("withDeleted"));
        List<Act> list = new ArrayList<>();
        for (Act act : acts.values()) {
            if ((act.deletedAt == null ? act.isPublic : withDeleted) && !act.updatedAt.toInstant().isBefore(after)) {
                list.add(act);
            }
        }
        list.sort(Comparator.comparing((Act act) -> act.updatedAt.toInstant()).thenComparingInt(act -> act.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Act act : list.subList(0, Math.max(0, Math.min(limit, list.size())))) {
            out.add(actJson(act));
        }
        return status(200, out);
    }

    /** All the user's acts, deleted ones included so the app can drop its copies. */
    private List<Map<String, Object>> userActs(User user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Act act : acts.values()) {
            if (act.user == user) {
                out.add(actJson(act));
            }
        }
        return out;
    }

    private Act ownAct(User user, int id) {
        Act act = acts.get(id);
        return act != null && act.user == user && act.deletedAt == null ? act : null;
    }

    private Reply deleteAct(Act act) {
        if (act == null) {
            return notFound();
        }
        act.deletedAt = now();
        act.updatedAt = act.deletedAt;
        return new Reply(204, null, new byte[0]);
    }

    /** Creates an act (act == null) or updates the caller's own one. */
    private Reply saveAct(User user, Act act, Map<String, Object> body) {
        boolean create = act == null;
        Map<String, List<String>> errors = checkAct(body);
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        if (create) {
            act = new Act();
            act.id = nextActId++;
            act.user = user;
            act.createdAt = now();
            acts.put(act.id, act);
        }
        act.updatedAt = now();
        fillAct(act, body);
        return status(create ? 201 : 200, actJson(act));
    }

    private Map<String, List<String>> checkAct(Map<String, Object> body) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String type = str(body, "act_type"), feeling = str(body, "feeling"), date = str(body, "participated_at");
        String hours = str(body, "engagement_hours");
        if (str(body, "community_partner").isEmpty()) {
            add(errors, "community_partner", "The community partner field is required.");
        }
        if (type.isEmpty() || byCode(actTypes, type) == null) {
            add(errors, "act_type", type.isEmpty() ? "The act type field is required." : "The selected act type is invalid.");
        }
        if (feeling.isEmpty() || byCode(feelings, feeling) == null) {
            add(errors, "feeling", feeling.isEmpty() ? "The feeling field is required." : "The selected feeling is invalid.");
        }
        if (date.isEmpty()) {
            add(errors, "participated_at", "The participated at field is required.");
        } else {
            try {
                if (OffsetDateTime.parse(date, ISO_IN).isAfter(OffsetDateTime.now())) {
                    add(errors, "participated_at", "The participated at must be a date before or equal to now.");
                }
            } catch (RuntimeException e) {
                add(errors, "participated_at", "The participated at is not a valid date.");
            }
        }
        if (str(body, "description").isEmpty()) {
            add(errors, "description", "The description field is required.");
        }
        if (hours.isEmpty()) {
            add(errors, "engagement_hours", "The engagement hours field is required.");
        } else if (!WHOLE.matcher(hours).matches()) {
            add(errors, "engagement_hours", "The engagement hours must be a whole number.");
        }
        if (body.get("images") instanceof List) {
            for (Object imageId : (List<?>) body.get("images")) {
                if (!images.containsKey(String.valueOf(imageId))) {
                    add(errors, "image", "The selected image is invalid.");
                }
            }
        }
        return errors;
    }

    /** Copies checked fields; with no images the act gets its own copy of its type's picture. */
    private void fillAct(Act act, Map<String, Object> body) {
        act.partner = str(body, "community_partner");
        act.type = str(body, "act_type");
        act.feeling = str(body, "feeling");
        act.participatedAt = OffsetDateTime.parse(str(body, "participated_at"), ISO_IN);
        act.description = str(body, "description");
        act.reflection = str(body, "reflection");
        act.hours = Integer.parseInt(str(body, "engagement_hours"));
        act.isPublic = !Boolean.FALSE.equals(body.get("public"));
        act.latitude = body.get("latitude") instanceof Number ? ((Number) body.get("latitude")).doubleValue() : null;
        act.longitude = body.get("longitude") instanceof Number ? ((Number) body.get("longitude")).doubleValue() : null;
        act.images = new ArrayList<>();
        if (body.get("images") instanceof List) {
            for (Object imageId : (List<?>) body.get("images")) {
                act.images.add(String.valueOf(imageId));
            }
        }
        if (act.images.isEmpty()) {
            String imageId = "img" + nextImageId++;
            images.put(imageId, (String) byCode(actTypes, act.type).get("photo_url"));
            act.images.add(imageId);
        }
    }

    // Images

    private Reply actPicture(Headers headers, byte[] body) {
        Object stored = storeImage(headers, body);
        if (stored instanceof Reply) {
            return (Reply) stored;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", stored);
        reply.put("url", images.get((String) stored));
        return status(200, reply);
    }

    /** Stores the multipart part "image" (PNG or JPEG) and returns its id, or a 400 reply. */
    private Object storeImage(Headers headers, byte[] body) {
        byte[] file = Multipart.part(headers.getFirst("Content-Type"), body, "image");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (file == null || file.length == 0) {
            add(errors, "image", "The image field is required.");
        } else if (!Png.isPng(file) && !(file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8)) {
            add(errors, "image", "The image must be a PNG or JPEG file.");
        }
        if (!errors.isEmpty()) {
            return errors(errors);
        }
        String imageId = "img" + nextImageId++;
        String name = imageId + (Png.isPng(file) ? ".png" : ".jpg");
        files.put(name, file);
        images.put(imageId, url + "images/" + name);
        return imageId;
    }
}
