// Stand-in for the app's backend, which can't be had here: the real one is a server that
// commands other machines, so it is not rebuilt. This is a plain in-process HTTP server on
// 127.0.0.1 that tests start and point the app's server-URL setting at. It keeps devices, users,
// subscriptions and what the app sends in memory, takes the customer's catalogue from
// stubs/backend/catalogue.json, and answers each call with what it computes from the request and
// that data. Signing headers are not checked; the user key in them only tells whose call it is.
// Licence keys (auth codes, client ids, app registration) are always refused. Google sign-in
// takes the user's email from the ID token the app posts.
package com.fenvilix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Backend {

    /** One call as received: method, path (decoded, without the query) and body text. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** A device as the stand-in holds it; data holds the DeviceDTO fields (UpperCamel). */
    public static class Device {
        public final String tagCode;
        public final JsonObject data = new JsonObject();
        public final String key = random(HEX, 32);
        public final String secret = random(HEX, 40);
        public final long expiry = System.currentTimeMillis() + YEAR;
        public boolean paid;
        public JsonObject subscription;
        public String userEmail;
        /** "Component/Feature" to the "On" value the app set. */
        public final Map<String, Boolean> featureOn = new HashMap<>();
        public JsonObject location;
        /** Last command sent to it by its user: LOCK or UNLOCK. */
        public String command;
        public String verificationCode;
        long codeExpiry;
        public final List<JsonObject> engagementEvents = new ArrayList<>();
        public long settingsTimestamp;
        public long subscriptionTimestamp;
        public long commandTimestamp;

        Device(String tagCode) {
            this.tagCode = tagCode;
            settingsTimestamp = System.currentTimeMillis();
        }
    }

    public static class User {
        public final String email;
        public final String password;
        public final long id;
        public final String key = random(HEX, 32);
        public final String secret = random(HEX, 40);
        public final long expiry = System.currentTimeMillis() + YEAR;

        User(String email, String password, long id) {
            this.email = email;
            this.password = password;
            this.id = id;
        }
    }

    static final long YEAR = 365L * 24 * 60 * 60 * 1000;
    static final long CODE_LIFETIME = 10 * 60 * 1000;
    static final String HEX = "0123456789abcdef";
    static final String TAG_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final SecureRandom RANDOM = new SecureRandom();

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Catalogue catalogue;
    final HttpServer server;
    final long startTime = System.currentTimeMillis();
    final String customerKey = random(HEX, 32);
    final String customerSecret = random(HEX, 40);
    final List<Request> requests = new ArrayList<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    long nextUserId = 1001;
    /** The bytes of the call being answered (binary uploads such as images). */
    byte[] rawBody = new byte[0];
    /** The raw query of the call being answered (routes get the path without it). */
    String query;
    /** The calls of the health checker's areas, each in a class of its own. */
    final List<Routes> areas = Arrays.asList(new DeviceTestRoutes(), new FaultCheckRoutes(), new TradeRoutes(), new PageRoutes());

    /** Answers the calls of one area, or null for a call that is not its own. */
    interface Routes {
        Reply route(Backend backend, String method, String path, String body, String baseUrl);
    }

    Backend(Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1 at a free port with the catalogue at stubs/backend/catalogue.json. */
    public static Backend start() {
        return start(Catalogue.DEFAULT_FILE);
    }

    public static Backend start(Path catalogueFile) {
        try {
            Backend backend = new Backend(Catalogue.load(catalogueFile));
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    /** Puts a device on the paid plan (or back on the basic one). Only tests call this. */
    public synchronized void setPlan(String tagCode, boolean paid) {
        Device device = devices.get(tagCode);
        if (device == null) {
            throw new IllegalArgumentException("No device " + tagCode);
        }
        device.paid = paid;
        device.settingsTimestamp = System.currentTimeMillis();
        if (device.subscription != null) {
            device.subscription.addProperty("Level", catalogue.level(paid));
            device.subscriptionTimestamp = device.settingsTimestamp;
        }
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, Device> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized Map<String, User> users() {
        return new LinkedHashMap<>(users);
    }

    /** The code last "sent" by SMS to the device's phone number, or null if none is pending. */
    public synchronized String lastVerificationCode(String tagCode) {
        Device device = devices.get(tagCode);
        return device == null ? null : device.verificationCode;
    }

    // ---------------------------------------------------------------------------------------

    static class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json", gson.toJson(body));
    }

    Reply ok(JsonElement body) {
        return json(200, body);
    }

    /** The error body the app reads: {"Errors":[message],"ErrorCode":code}. */
    Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("Errors", errors);
        body.addProperty("ErrorCode", code);
        return json(status, body);
    }

    Reply noDevice(String tagCode) {
        return error(404, "404", "No device " + tagCode);
    }

    void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] raw = bytes(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String baseUrl = host != null ? "http://" + host : url();
            synchronized (this) {
                rawBody = raw;
                requests.add(new Request(method, path, body));
                query = exchange.getRequestURI().getRawQuery();
                reply = route(exchange, method, path, body, baseUrl);
            }
        } catch (RuntimeException e) {
            reply = error(400, "400", "Bad request: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Reply route(HttpExchange exchange, String method, String path, String body, String baseUrl) {
        String[] p;
        if ((p = match(path, "/api/v5/customer/*/settings/*")) != null && method.equals("GET")) {
            return customerSettings(p[0], p[1], baseUrl);
        }
        if (match(path, "/api/v5/device") != null && method.equals("POST")) {
            return createDevice(object(body));
        }
        if ((p = match(path, "/api/v5/device/*")) != null) {
            if (method.equals("GET")) {
                return readDevice(p[0]);
            }
            if (method.equals("PUT")) {
                return updateDevice(p[0], object(body));
            }
        }
        if ((p = match(path, "/api/v5/device/*/tokens")) != null && method.equals("GET")) {
            Device device = devices.get(p[0]);
            return device == null ? noDevice(p[0]) : ok(token(device.key, device.secret, device.expiry));
        }
        if ((p = match(path, "/api/v5/device/*/settings")) != null) {
            if (method.equals("GET")) {
                Device device = devices.get(p[0]);
                return device == null ? noDevice(p[0]) : ok(catalogue.config(device, baseUrl));
            }
            if (method.equals("PUT")) {
                return updateSettings(p[0], new JsonParser().parse(body).getAsJsonArray());
            }
        }
        if ((p = match(path, "/api/v5/device/*/createsubscription")) != null && method.equals("POST")) {
            return createSubscription(p[0], object(body), baseUrl);
        }
        if ((p = match(path, "/api/v5/device/*/user")) != null && method.equals("POST")) {
            return setDeviceUser(p[0], object(body));
        }
        if (((p = match(path, "/api/v5/device/*/phoneNumber/validateAndroid")) != null
                || (p = match(path, "/api/v5/device/*/phoneNumber/validate")) != null) && method.equals("POST")) {
            return validatePhoneNumber(p[0], object(body));
        }
        if ((p = match(path, "/api/v5/device/*/phoneNumber/verify")) != null && method.equals("POST")) {
            return verifyCode(p[0], object(body));
        }
        if ((p = match(path, "/api/v5/device/*/command")) != null && method.equals("POST")) {
            return command(p[0], object(body), exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if ((p = match(path, "/api/v5/device/*/ping")) != null && method.equals("GET")) {
            return ping(p[0]);
        }
        if ((p = match(path, "/api/v5/device/*/location")) != null && method.equals("PUT")) {
            Device device = devices.get(p[0]);
            if (device == null) {
                return noDevice(p[0]);
            }
            device.location = object(body);
            return ok(device.location);
        }
        if (match(path, "/api/v5/user") != null && method.equals("POST")) {
            return createUser(object(body));
        }
        if ((p = match(path, "/api/v5/user/*/authenticate")) != null && method.equals("POST")) {
            return authenticate(p[0], object(body));
        }
        if ((p = match(path, "/api/v5/user/*/readuserdevices")) != null && method.equals("GET")) {
            return userDevices(p[0]);
        }
        if ((match(path, "/api/v5/googleuser") != null || match(path, "/api/v5/googleuser/authenticate") != null)
                && method.equals("POST")) {
            return googleUser(object(body), match(path, "/api/v5/googleuser") != null);
        }
        if ((p = match(path, "/services/rest/client/metrics/v2/engagementEvent/*")) != null && method.equals("POST")) {
            Device device = devices.get(p[0]);
            if (device == null) {
                return noDevice(p[0]);
            }
            JsonObject event = object(body);
            device.engagementEvents.add(event);
            return ok(event);
        }
        if ((p = match(path, "/services/rest/client/v2/getCustomerDetails/*")) != null && method.equals("GET")) {
            return customerDetails(p[0], exchange.getRequestHeaders().getFirst("Accept"));
        }
        if (match(path, "/services/rest/accounts/customer/validateClientId2/*/*") != null && method.equals("GET")) {
            // ClientIdDto: no BrandId and ErrorCode 1, the code for an invalid client id.
            JsonObject dto = new JsonObject();
            dto.addProperty("ErrorCode", 1);
            return ok(dto);
        }
        if (match(path, "/services/rest/client/v2/registerApp") != null && method.equals("POST")) {
            return new Reply(403, "application/xml",
                    "<Error><ErrorCode>403</ErrorCode><Message>App registration with a licence key is refused</Message></Error>");
        }
        for (Routes routes : areas) {
            Reply reply = routes.route(this, method, path, body, baseUrl);
            if (reply != null) {
                return reply;
            }
        }
        return error(404, "404", "Not found: " + method + " " + path);
    }

    // ------------------------------------------------------------------------------ customer

    Reply customerSettings(String brandId, String productCode, String baseUrl) {
        if (!brandId.equals(catalogue.brandId()) || !productCode.equals(catalogue.productCode())) {
            return error(404, "404", "No customer settings for " + brandId + "/" + productCode);
        }
        return ok(catalogue.customerSettings(baseUrl));
    }

    Reply customerDetails(String brandId, String accept) {
        if (!brandId.equals(catalogue.brandId())) {
            return error(404, "404", "No customer " + brandId);
        }
        if (accept != null && accept.contains("json")) {
            JsonObject keys = new JsonObject();
            keys.addProperty("ApiKey", customerKey);
            keys.addProperty("ApiKeySecret", customerSecret);
            return ok(keys);
        }
        // The HMAC XML client reads the keys from XML elements.
        return new Reply(200, "application/xml", "<CustomerDetails><ApiKey>" + customerKey
                + "</ApiKey><ApiKeySecret>" + customerSecret + "</ApiKeySecret></CustomerDetails>");
    }

    // ------------------------------------------------------------------------------ device

    Reply createDevice(JsonObject dto) {
        String tagCode;
        do {
            tagCode = random(TAG_CHARS, 8);
        } while (devices.containsKey(tagCode));
        Device device = new Device(tagCode);
        merge(device.data, dto);
        device.data.addProperty("TagCode", tagCode);
        device.data.addProperty("UrlPassword", random(ALNUM, 12));
        device.data.addProperty("PhoneNumberVerified", false);
        devices.put(tagCode, device);

        JsonObject access = new JsonObject();
        access.addProperty("TagCode", tagCode);
        access.add("AccessToken", token(device.key, device.secret, device.expiry));
        access.addProperty("MarketingName", marketingName(dto.getAsJsonObject("Model")));
        access.add("ModelColourOptions", catalogue.colourOptions());
        return ok(access);
    }

    static String marketingName(JsonObject model) {
        if (model == null) {
            return "";
        }
        String manufacturer = model.has("Manufacturer") ? model.get("Manufacturer").getAsString() : "";
        String number = model.has("ModelNumber") ? model.get("ModelNumber").getAsString() : "";
        if (!number.isEmpty() && !manufacturer.isEmpty()
                && !number.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return manufacturer + " " + number;
        }
        return number.isEmpty() ? manufacturer : number;
    }

    Reply readDevice(String tagCode) {
        Device device = devices.get(tagCode);
        return device == null ? noDevice(tagCode) : ok(device.data);
    }

    /** Merges the fields sent (a partial DeviceDTO, or {"PushToken"}); server-owned ones are kept. */
    Reply updateDevice(String tagCode, JsonObject dto) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        dto.remove("TagCode");
        dto.remove("UrlPassword");
        dto.remove("PhoneNumberVerified");
        merge(device.data, dto);
        return ok(device.data);
    }

    /** Stores the "On" values of a list of SettingsDTO {Component, Feature, On}. */
    Reply updateSettings(String tagCode, JsonArray settings) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        for (JsonElement element : settings) {
            JsonObject s = element.getAsJsonObject();
            String component = s.get("Component").getAsString();
            String feature = s.get("Feature").getAsString();
            if (!catalogue.hasFeature(component, feature)) {
                return error(400, "400", "No feature " + component + "/" + feature);
            }
            device.featureOn.put(component + "/" + feature, s.has("On") && s.get("On").getAsBoolean());
        }
        device.settingsTimestamp = System.currentTimeMillis();
        return ok(new JsonObject());
    }

    /**
     * Without an auth code: the free basic subscription (or the one the device has). An auth code
     * is a licence key (policy number) and is refused with ErrorCode 302, which the app shows as
     * the policy message.
     */
    Reply createSubscription(String tagCode, JsonObject dto, String baseUrl) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        String authCode = dto.has("AuthCode") && !dto.get("AuthCode").isJsonNull() ? dto.get("AuthCode").getAsString() : "";
        if (!authCode.isEmpty()) {
            return error(403, "302", "Policy number " + authCode + " is not accepted");
        }
        String customer = dto.has("Customer") ? dto.get("Customer").getAsString() : "";
        String productCode = dto.has("ProductCode") ? dto.get("ProductCode").getAsString() : "";
        if (!customer.equals(catalogue.brandId()) || !productCode.equals(catalogue.productCode())) {
            return error(404, "404", "No product " + customer + "/" + productCode);
        }
        if (device.subscription == null) {
            long now = System.currentTimeMillis();
            JsonObject subscription = new JsonObject();
            subscription.addProperty("SubscriptionId", "SUB-" + random(TAG_CHARS, 10));
            subscription.addProperty("Customer", customer);
            subscription.addProperty("Expiry", date(now + catalogue.subscriptionDays() * 24L * 60 * 60 * 1000));
            subscription.addProperty("Level", catalogue.level(device.paid));
            subscription.addProperty("Device", tagCode);
            device.subscription = subscription;
            device.subscriptionTimestamp = now;
            device.settingsTimestamp = now;
        }
        JsonObject settings = new JsonObject();
        settings.add("Subscription", device.subscription);
        settings.add("Config", catalogue.config(device, baseUrl));
        settings.add("CustomerSettings", catalogue.customerSettings(baseUrl));
        return ok(settings);
    }

    /** Attaches the device to a user; 301 when it is already that user's (the app takes it as done). */
    Reply setDeviceUser(String tagCode, JsonObject dto) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        String email = dto.has("Email") ? dto.get("Email").getAsString() : "";
        if (!users.containsKey(email)) {
            return error(404, "204", "No account " + email);
        }
        if (email.equals(device.userEmail)) {
            return error(400, "301", "Device already attached to " + email);
        }
        device.userEmail = email;
        return ok(new JsonObject());
    }

    /** 201 when a code is "sent"; 200 when this number is already verified. */
    Reply validatePhoneNumber(String tagCode, JsonObject dto) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        String number = dto.has("PhoneNumber") ? dto.get("PhoneNumber").getAsString().trim() : "";
        if (number.isEmpty()) {
            return error(400, "400", "No phone number");
        }
        JsonElement current = device.data.get("PhoneNumber");
        if (current != null && number.equals(current.getAsString())
                && device.data.get("PhoneNumberVerified").getAsBoolean()) {
            return ok(new JsonObject());
        }
        device.data.addProperty("PhoneNumber", number);
        device.data.addProperty("PhoneNumberVerified", false);
        device.verificationCode = random("0123456789", 6);
        device.codeExpiry = System.currentTimeMillis() + CODE_LIFETIME;
        return json(201, new JsonObject());
    }

    /** 200 for the code sent; 207 for a wrong code; 208 when no code is pending or it expired. */
    Reply verifyCode(String tagCode, JsonObject dto) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        String code = dto.has("VerificationCode") ? dto.get("VerificationCode").getAsString().trim() : "";
        if (device.verificationCode == null || System.currentTimeMillis() > device.codeExpiry) {
            device.verificationCode = null;
            return error(400, "208", "Verification code expired");
        }
        if (!code.equals(device.verificationCode)) {
            return error(400, "207", "Verification code invalid");
        }
        device.verificationCode = null;
        device.data.addProperty("PhoneNumberVerified", true);
        return ok(new JsonObject());
    }

    /** LOCK / UNLOCK from the user whose key signed the call, for one of that user's devices. */
    Reply command(String tagCode, JsonObject dto, String authorization) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        User user = signer(authorization);
        if (user == null || !user.email.equals(device.userEmail)) {
            return error(403, "403", "Device " + tagCode + " is not this user's");
        }
        String command = dto.has("Command") ? dto.get("Command").getAsString() : "";
        if (!command.equals("LOCK") && !command.equals("UNLOCK")) {
            return error(400, "400", "Unknown command " + command);
        }
        device.command = command;
        device.commandTimestamp = System.currentTimeMillis();
        return ok(new JsonObject());
    }

    /** The user whose key is in the Authorization header, Base64(key + ":" + signature). */
    User signer(String authorization) {
        if (authorization == null) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(authorization.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String key = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        for (User user : users.values()) {
            if (user.key.equals(key)) {
                return user;
            }
        }
        return null;
    }

    Reply ping(String tagCode) {
        Device device = devices.get(tagCode);
        if (device == null) {
            return noDevice(tagCode);
        }
        JsonObject ping = new JsonObject();
        ping.addProperty("StateTimestamp", 0L);
        ping.addProperty("SettingsTimestamp", device.settingsTimestamp);
        ping.addProperty("CommandTimestamp", device.commandTimestamp);
        ping.addProperty("ValuationTimestamp", 0L);
        ping.addProperty("CustomerConfigTimestamp", startTime);
        ping.addProperty("SubscriptionTimestamp", device.subscriptionTimestamp);
        return ok(ping);
    }

    // ------------------------------------------------------------------------------ user

    /** UserAccessDTO for a new account; 301 when the email already has one (101/102 when missing). */
    Reply createUser(JsonObject dto) {
        String email = dto.has("Email") ? dto.get("Email").getAsString().trim() : "";
        String password = dto.has("Password") ? dto.get("Password").getAsString() : "";
        if (!email.contains("@")) {
            return error(400, "101", "Invalid email");
        }
        if (password.isEmpty()) {
            return error(400, "102", "No password");
        }
        if (users.containsKey(email)) {
            return error(409, "301", "An account exists for " + email);
        }
        User user = new User(email, password, nextUserId++);
        users.put(email, user);
        return ok(access(user));
    }

    /** UserAccessDTO: the user's access token and id. */
    JsonObject access(User user) {
        JsonObject access = new JsonObject();
        access.add("AccessToken", token(user.key, user.secret, user.expiry));
        access.addProperty("UserID", user.id);
        return access;
    }

    /**
     * Google sign-in: the user is the "email" of the ID token's payload (a JWT; Google's signature
     * is not checked). POST /googleuser signs that user in, or creates it without a password
     * (UserAccessDTO); /googleuser/authenticate only signs in (AccessTokenDTO, 204 for no account).
     */
    Reply googleUser(JsonObject dto, boolean orCreate) {
        String payload = dto.get("IdToken").getAsString().split("\\.")[1];
        String email = object(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8))
                .get("email").getAsString();
        User user = users.get(email);
        if (user == null && !orCreate) {
            return error(404, "204", "No account " + email);
        }
        if (user == null) {
            user = new User(email, null, nextUserId++);
            users.put(email, user);
        }
        return ok(orCreate ? access(user) : token(user.key, user.secret, user.expiry));
    }

    /** AccessTokenDTO; 204 for an unknown account, 105 for a wrong password. */
    Reply authenticate(String email, JsonObject dto) {
        User user = users.get(email);
        if (user == null) {
            return error(404, "204", "No account " + email);
        }
        String password = dto.has("Password") ? dto.get("Password").getAsString() : "";
        if (!password.equals(user.password)) {
            return error(403, "105", "Wrong password");
        }
        return ok(token(user.key, user.secret, user.expiry));
    }

    Reply userDevices(String email) {
        if (!users.containsKey(email)) {
            return error(404, "204", "No account " + email);
        }
        JsonArray list = new JsonArray();
        for (Device device : devices.values()) {
            if (email.equals(device.userEmail)) {
                list.add(device.data);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------------------ helpers

    static JsonObject token(String key, String secret, long expiry) {
        JsonObject token = new JsonObject();
        token.addProperty("Key", key);
        token.addProperty("Secret", secret);
        token.addProperty("Expiry", expiry);
        return token;
    }

    static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** Dates as the app's GsonProvider writes and reads them. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The stand-in's data file stubs/backend/{name}. */
    static JsonObject data(String name) {
        try {
            return object(new String(Files.readAllBytes(Paths.get("stubs/backend", name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stubs/backend/" + name, e);
        }
    }

    static JsonObject object(String body) {
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /** Path parameters where the pattern has "*", or null if the path does not match. */
    static String[] match(String path, String pattern) {
        String[] have = trim(path).split("/");
        String[] want = trim(pattern).split("/");
        if (have.length != want.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                params.add(have[i]);
            } else if (!want[i].equals(have[i])) {
                return null;
            }
        }
        return params.toArray(new String[0]);
    }

    static String trim(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
