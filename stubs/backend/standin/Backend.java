/*
 * Stand-in for the restaurant's backend server, which can't be had.
 *
 * It answers the 24 POST endpoints that the Android client's code calls, as that code defines
 * them, over the JDK's own HTTP server on 127.0.0.1 and a free port. Paths
 * are matched case-insensitively. Every reply is 200 with a UTF-8 JSON body. State lives in
 * memory, seeded from stubs/backend/data/seed.json, and is computed from what it is sent: PINs,
 * users, addresses, orders, discount codes, ratings and contact-us messages. It also serves the
 * placeholder images in data/img under GET /img/<name>, an "unpaid" page for online orders under
 * GET /pay/<SaleID> (it has no payment gateway, so no order is ever paid) and a download page.
 * Tests use the small Java API (start, baseUrl, stop, pinOf, addUser, setNow, setHours,
 * setCourier, setVersions, records); the start (standin.Start) runs it beside the app.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    private static final DateTimeFormatter UT_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.ROOT);
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT);
    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{1,2})");
    private static final String JSON = "application/json; charset=utf-8";
    /** Endpoints whose reply is a JSON array (a bad request gets [] there). */
    private static final Set<String> ARRAY_REPLIES = Set.of("getcategories", "getfoods", "getads", "getmessages",
            "isrestaurantwork", "getaddress", "getsalebasket", "getracofperson", "getcommentsoffoodid");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path dataDir;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    // What the restaurant's staff would set up (from seed.json, or the setters below).
    private final List<JSONObject> categories, foods, ads, messages, codes;
    private final List<String[]> hours = new ArrayList<>();
    private long courierPrice;
    private boolean courierRuns;
    private String lastVersion, minVersion, appUrl;

    // What the app's users make.
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final List<JSONObject> addresses = new ArrayList<>(), orders = new ArrayList<>(),
            ratings = new ArrayList<>(), feedback = new ArrayList<>();
    private int nextAddressId = 1, nextSaleId = 1;
    private LocalDateTime fixedNow, lastUt;

    // ---- Java API for tests and the launcher ----

    /** Fresh state from seed.json, new server on 127.0.0.1:<free port>. */
    public static Backend start() throws IOException {
        Backend b = new Backend(findDataDir());
        b.server.start();
        return b;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last PIN made for that phone, or null. */
    public synchronized String pinOf(String phone) {
        return pins.get(phone);
    }

    /** A registered user, as REGISTER would store it. */
    public synchronized void addUser(String phone, String name, String lastName, String email) {
        users.put(phone, unchecked(() -> obj("PhoneNumber", phone, "Name", name, "LastName", lastName,
                "Email", email, "Registered", true, "UT", nextUt())));
    }

    /** Fixes the clock (null = the machine's local clock again). */
    public synchronized void setNow(LocalDateTime now) {
        fixedNow = now == null ? null : now.withNano(0);
    }

    /** Replaces the opening windows: "11:00","23:00", ... (a window may run past midnight). */
    public synchronized void setHours(String... fromTo) {
        if (fromTo.length % 2 != 0) throw new IllegalArgumentException("hours come in FromTime/ToTime pairs");
        for (String t : fromTo) if (minutes(t) < 0) throw new IllegalArgumentException("not H:mm: " + t);
        hours.clear();
        for (int i = 0; i < fromTo.length; i += 2) hours.add(new String[]{fromTo[i], fromTo[i + 1]});
    }

    public synchronized void setCourier(long price, boolean runs) {
        courierPrice = price;
        courierRuns = runs;
    }

    public synchronized void setVersions(String last, String min) {
        lastVersion = last;
        minVersion = min;
    }

    /** A copy of the stored records: "orders", "feedback", "ratings" or "addresses". */
    public synchronized JSONArray records(String kind) {
        List<JSONObject> list;
        switch (kind) {
            case "orders": list = orders; break;
            case "feedback": list = feedback; break;
            case "ratings": list = ratings; break;
            case "addresses": list = addresses; break;
            default: throw new IllegalArgumentException("unknown kind: " + kind);
        }
        return unchecked(() -> new JSONArray(new JSONArray(list).toString()));
    }

    // ---- setup ----

    private Backend(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try {
            JSONObject seed = new JSONObject(Files.readString(dataDir.resolve("seed.json")));
            categories = list(seed.getJSONArray("categories"));
            foods = list(seed.getJSONArray("foods"));
            ads = list(seed.getJSONArray("ads"));
            messages = list(seed.getJSONArray("messages"));
            codes = list(seed.getJSONArray("discountCodes"));
            for (JSONObject h : list(seed.getJSONArray("hours")))
                hours.add(new String[]{h.getString("FromTime"), h.getString("ToTime")});
            JSONObject courier = seed.getJSONObject("courier"), app = seed.getJSONObject("app");
            courierPrice = courier.getLong("Price");
            courierRuns = courier.getBoolean("Runs");
            lastVersion = app.getString("LastVersion");
            minVersion = app.getString("MinVersion");
            appUrl = app.getString("URL");
            for (List<JSONObject> l : List.of(categories, foods, ads, messages))
                for (JSONObject o : l) {
                    LocalDateTime t = LocalDateTime.parse(o.getString("UT"), UT_FORMAT);
                    if (lastUt == null || t.isAfter(lastUt)) lastUt = t;
                }
        } catch (JSONException e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Walks up from the working directory until stubs/backend/data exists. */
    private static Path findDataDir() throws IOException {
        Path start = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        for (Path d = start; d != null; d = d.getParent()) {
            Path data = d.resolve("stubs").resolve("backend").resolve("data");
            if (Files.isDirectory(data)) return data;
        }
        throw new IOException("no stubs/backend/data above " + start);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/api/")) api(ex, lower.substring(5));
            else if (lower.startsWith("/img/")) image(ex, path.substring(5));
            else if (lower.startsWith("/pay/")) payPage(ex, path.substring(5));
            else if (lower.startsWith("/download/")) send(ex, 200, "text/html; charset=utf-8", downloadPage());
            else send(ex, 404, JSON, "{\"Response\":\"NotFound\"}");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, "{\"Response\":\"Error\"}");
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject req;
        try {
            // Array requests carry one object ([] for ISRESTAURANTWORK); object requests are that object.
            Object in = body.isEmpty() ? new JSONObject() : new JSONTokener(body).nextValue();
            if (in instanceof JSONArray) {
                JSONObject first = ((JSONArray) in).optJSONObject(0);
                req = first != null ? first : new JSONObject();
            } else if (in instanceof JSONObject) {
                req = (JSONObject) in;
            } else {
                throw new JSONException("not a JSON object or array");
            }
        } catch (JSONException e) {
            send(ex, 400, JSON, "{\"Response\":\"BadRequest\"}");
            return;
        }
        Object reply;
        synchronized (this) {
            try {
                reply = call(name, req);
            } catch (JSONException e) { // a required field is missing or of the wrong type
                reply = ARRAY_REPLIES.contains(name) ? "[]" : "{\"Response\":\"BadRequest\"}";
            }
        }
        if (reply == null) send(ex, 404, JSON, "{\"Response\":\"NotFound\"}");
        else send(ex, 200, JSON, reply.toString());
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("img").resolve(name);
        if (name.matches("[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(file))
            send(ex, 200, "image/png", Files.readAllBytes(file));
        else send(ex, 404, "text/plain; charset=utf-8", "no such image");
    }

    private void payPage(HttpExchange ex, String id) throws IOException {
        boolean known;
        synchronized (this) {
            known = orders.stream().anyMatch(o -> String.valueOf(o.optInt("SaleID")).equals(id));
        }
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Order " + (known ? id : "?")
                + "</title></head><body>" + (known
                ? "<h1>سفارش " + id + " پرداخت نشده است</h1><p>Order " + id + " is unpaid. This is a stand-in for the"
                + " restaurant's server and has no payment gateway, so online payment never completes.</p>"
                : "<h1>No such order</h1>") + "</body></html>";
        send(ex, known ? 200 : 404, "text/html; charset=utf-8", page);
    }

    private synchronized String downloadPage() {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>Download</title></head><body>"
                + "<p>Latest app version " + lastVersion + " (minimum " + minVersion + "). This stand-in for the"
                + " restaurant's server has no app build to download.</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- endpoints (called with the lock held) ----

    private Object call(String name, JSONObject req) throws JSONException {
        switch (name) {
            case "sendpincode":
            case "sendvoippincode": return sendPin(req);
            case "verifypincode": return verifyPin(req);
            case "register": return register(req);
            case "getuser": return getUser(req);
            case "getcategories": return newerThan(categories, req.optString("UT", "0"));
            case "getfoods": return newerThan(foods, req.optString("UT", "0"));
            case "getads": return newerThan(ads, "");
            case "getmessages": return newerThan(messages, "");
            case "gettime": return obj("UT", now().format(UT_FORMAT));
            case "isrestaurantwork": return workHours();
            case "getpeykprice": return obj("Price", courierPrice);
            case "getpeykstatus": return obj("PeykStatus", courierRuns);
            case "checkappversion": return obj("LastVersion", lastVersion, "MinVersion", minVersion, "URL", url(appUrl));
            case "getaddress": return getAddress(req);
            case "setaddress": return setAddress(req);
            case "deleteaddress": return deleteAddress(req);
            case "checkdiscountcode": return checkDiscountCode(req);
            case "setsalebasket": return setSaleBasket(req);
            case "getsalebasket": return getSaleBasket(req);
            case "setrateandcomment": return setRateAndComment(req);
            case "getracofperson": return ratingsOf(req);
            case "getcommentsoffoodid": return commentsOn(req);
            case "setcontactususer": return contactUs(req);
            default: return null;
        }
    }

    /** SENDPINCODE and SENDVOIPPINCODE: a fresh PIN; the SMS or call is a device's work, so it goes to the log. */
    private JSONObject sendPin(JSONObject req) throws JSONException {
        String phone = phone(req);
        String ut = nextUt();
        if (!users.containsKey(phone))
            users.put(phone, obj("PhoneNumber", phone, "Name", "", "LastName", "", "Email", "", "Registered", false, "UT", ut));
        String pin = String.valueOf(1000 + random.nextInt(9000));
        pins.put(phone, pin);
        System.out.println("[backend] PIN for " + phone + ": " + pin);
        return obj("UT", ut);
    }

    private JSONObject verifyPin(JSONObject req) throws JSONException {
        String phone = phone(req);
        String pin = pins.get(phone);
        if (pin == null || !pin.equals(req.getString("PINCode").trim())) return obj("Response", "Unvalid PIN");
        JSONObject user = users.get(phone);
        boolean registered = user != null && user.getBoolean("Registered");
        return obj("Response", "Ok", "Name", registered ? user.getString("Name") : JSONObject.NULL);
    }

    private JSONObject register(JSONObject req) throws JSONException {
        JSONObject user = users.get(phone(req));
        if (user == null) return obj("Response", "NoPinAsked");
        String ut = nextUt();
        user.put("Name", req.optString("Name", ""));
        user.put("LastName", req.optString("LastName", ""));
        if (!req.optString("Email", "").isEmpty()) user.put("Email", req.getString("Email")); // Profile sends ""
        user.put("Registered", true);
        user.put("UT", ut);
        return obj("UT", Long.parseLong(ut)); // a number: the client reads it with getDouble
    }

    private JSONObject getUser(JSONObject req) throws JSONException {
        JSONObject user = users.get(phone(req));
        if (user == null) return obj("Name", "", "LastName", "", "Email", "");
        return obj("Name", user.getString("Name"), "LastName", user.getString("LastName"), "Email", user.getString("Email"));
    }

    /** Copies of the records whose UT is greater (as text) than since, image URLs made absolute. */
    private JSONArray newerThan(List<JSONObject> list, String since) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            if (o.getString("UT").compareTo(since) <= 0) continue;
            JSONObject c = new JSONObject(o.toString());
            if (c.has("ImageUrl")) c.put("ImageUrl", url(c.getString("ImageUrl")));
            out.put(c);
        }
        return out;
    }

    private JSONArray workHours() throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] w : hours) out.put(obj("FromTime", w[0], "ToTime", w[1]));
        return out;
    }

    private JSONArray getAddress(JSONObject req) throws JSONException {
        String phone = phone(req), since = req.optString("UT", "0");
        JSONArray out = new JSONArray();
        for (JSONObject a : addresses)
            if (a.getString("PhoneNumber").equals(phone) && !a.getBoolean("IsDelete") && a.getString("UT").compareTo(since) > 0)
                out.put(obj("AddressID", a.getInt("AddressID"), "AddressName", a.getString("AddressName"),
                        "Address", a.getString("Address"), "UT", a.getString("UT")));
        return out;
    }

    private JSONObject setAddress(JSONObject req) throws JSONException {
        String phone = phone(req), address = req.getString("Address");
        int id = nextAddressId++;
        String ut = nextUt();
        addresses.add(obj("PhoneNumber", phone, "AddressID", id, "AddressName", req.optString("AddressName", ""),
                "Address", address, "UT", ut, "IsDelete", false));
        return obj("UT", ut, "AddressID", id);
    }

    private JSONObject deleteAddress(JSONObject req) throws JSONException {
        String phone = phone(req);
        int id = req.getInt("AddressID");
        for (JSONObject a : addresses)
            if (a.getInt("AddressID") == id && a.getString("PhoneNumber").equals(phone) && !a.getBoolean("IsDelete")) {
                a.put("IsDelete", true);
                a.put("UT", nextUt());
                return obj("Response", "OK");
            }
        return obj("Response", "NotFound");
    }

    private JSONObject checkDiscountCode(JSONObject req) throws JSONException {
        String phone = phone(req);
        JSONObject code = code(req.getString("Code"));
        if (code == null) return obj("Response", "Unvalid PIN");
        if (usedBy(code, phone)) return obj("Response", "Used Before");
        if (code.getInt("Used") >= code.getInt("Capacity")) return obj("Response", "Full");
        return obj("Percent", code.getInt("Percent"));
    }

    private JSONObject setSaleBasket(JSONObject req) throws JSONException {
        String phone = phone(req);
        boolean cash = req.getBoolean("PayInThePlace");
        JSONArray lines = req.getJSONArray("Foods");
        if (version(req.optString("AppVersion", "")) < version(minVersion)) return obj("Response", "UpdateNeed");
        if (!isOpen(now().toLocalTime())) return obj("Response", "Closed");
        JSONArray foodLines = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject food = food(line.getInt("FoodID"));
            if (food == null || food.getBoolean("IsDelete")) return obj("Response", "NotExist");
            foodLines.put(obj("FoodID", line.getInt("FoodID"), "Count", line.getInt("Count"),
                    "OffPercent", line.optInt("OffPercent", 0), "Price", line.optLong("Price", food.getLong("Price"))));
        }
        if (foodLines.length() == 0) return obj("Response", "NotExist");

        String codeText = req.optString("DiscountCode", "");
        JSONObject code = code(codeText);
        int off = 0;
        if (code != null && !usedBy(code, phone) && code.getInt("Used") < code.getInt("Capacity")) {
            off = code.getInt("Percent");
            code.put("Used", code.getInt("Used") + 1);
            if (!code.has("UsedBy")) code.put("UsedBy", new JSONArray());
            code.getJSONArray("UsedBy").put(phone);
        }

        int saleId = nextSaleId++;
        String ut = nextUt();
        String description = req.has("Description") && !req.isNull("Description") ? req.getString("Description") : "";
        orders.add(obj("SaleID", saleId, "PhoneNumber", phone, "TotalPrice", req.optLong("TotalPrice", 0),
                "PeykPrice", req.optLong("PeykPrice", 0), "AddressID", req.optInt("AddressID", 0),
                "Delivery", req.optBoolean("Delivery", false), "PayInThePlace", cash, "Time", req.optString("Time", ""),
                "Date", LocalDateTime.parse(ut, UT_FORMAT).format(DATE_FORMAT), "Description", description,
                "OffPercent", off, "DiscountCode", codeText, "AppVersion", req.optString("AppVersion", ""),
                "SaleStatus", cash, "BankTransactionID", "", "UT", ut, "Foods", foodLines));
        if (cash) return obj("UT", ut, "OffPercent", off, "SaleID", saleId);
        // Online payment: the gateway is a billing service this stand-in does not have; the order stays unpaid.
        return obj("URL", base + "pay/" + saleId, "OffPercent", off);
    }

    private JSONArray getSaleBasket(JSONObject req) throws JSONException {
        String phone = phone(req), since = req.optString("UT", "0");
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            if (!o.getString("PhoneNumber").equals(phone) || !o.getBoolean("SaleStatus") || o.getString("UT").compareTo(since) <= 0)
                continue;
            out.put(obj("SaleID", o.getInt("SaleID"), "TotalPrice", o.getLong("TotalPrice"), "PeykPrice", o.getLong("PeykPrice"),
                    "AddressID", o.getInt("AddressID"), "Delivery", o.getBoolean("Delivery"), "SaleStatus", true,
                    "BankTransactionID", o.getString("BankTransactionID"), "Time", clock(o.getString("Time")),
                    "Date", o.getString("Date"), "PayInThePlace", o.getBoolean("PayInThePlace"),
                    "Description", o.getString("Description"), "OffPercent", o.getInt("OffPercent"), "UT", o.getString("UT"),
                    "Foods", o.getJSONArray("Foods").toString())); // the client wants the array as JSON text
        }
        return out;
    }

    private JSONObject setRateAndComment(JSONObject req) throws JSONException {
        String phone = phone(req);
        int foodId = req.getInt("FoodID");
        double rate = req.getDouble("Rate");
        JSONObject food = food(foodId);
        if (food == null) return obj("Response", "NotExist");
        if (!(rate >= 1 && rate <= 5)) return obj("Response", "BadRate");
        String ut = nextUt();
        ratings.add(obj("PhoneNumber", phone, "FoodID", foodId, "SaleBasketID", req.getLong("SaleBasketID"),
                "Rate", rate, "Comment", req.optString("Comment", ""), "UT", ut));
        double sum = 0;
        int n = 0;
        for (JSONObject r : ratings)
            if (r.getInt("FoodID") == foodId) {
                sum += r.getDouble("Rate");
                n++;
            }
        food.put("Rate", Math.round(sum / n * 10) / 10.0);
        food.put("UT", nextUt());
        return obj("UT", ut);
    }

    private JSONArray ratingsOf(JSONObject req) throws JSONException {
        String phone = phone(req);
        JSONArray out = new JSONArray();
        for (JSONObject r : ratings)
            if (r.getString("PhoneNumber").equals(phone))
                out.put(obj("FoodID", r.getInt("FoodID"), "SaleBasketID", r.getLong("SaleBasketID"), "Rate", r.getDouble("Rate"),
                        "Comment", r.getString("Comment"), "UT", r.getString("UT")));
        return out;
    }

    private JSONArray commentsOn(JSONObject req) throws JSONException {
        int foodId = req.getInt("FoodID");
        JSONArray out = new JSONArray();
        for (JSONObject r : ratings) {
            if (r.getInt("FoodID") != foodId || r.getString("Comment").trim().isEmpty()) continue;
            JSONObject user = users.get(r.getString("PhoneNumber"));
            String name = user == null ? "" : (user.getString("Name") + " " + user.getString("LastName")).trim();
            out.put(obj("Name", name, "Comment", r.getString("Comment"), "UT", r.getString("UT")));
        }
        return out;
    }

    private JSONObject contactUs(JSONObject req) throws JSONException {
        String phone = phone(req), ut = nextUt();
        feedback.add(obj("PhoneNumber", phone, "Subject", req.getString("Subject"), "Message", req.getString("Message"), "UT", ut));
        return obj("UT", ut);
    }

    // ---- helpers ----

    /** The phone number exactly as sent (it is the user's only identity); a blank one is a bad request. */
    private static String phone(JSONObject req) throws JSONException {
        String phone = req.getString("PhoneNumber");
        if (phone.trim().isEmpty()) throw new JSONException("blank PhoneNumber");
        return phone;
    }

    private JSONObject food(int id) throws JSONException {
        for (JSONObject f : foods) if (f.getInt("ProductID") == id) return f;
        return null;
    }

    private JSONObject code(String text) throws JSONException {
        for (JSONObject c : codes) if (c.getString("Code").equals(text.trim())) return c;
        return null;
    }

    private static boolean usedBy(JSONObject code, String phone) throws JSONException {
        JSONArray by = code.optJSONArray("UsedBy");
        for (int i = 0; by != null && i < by.length(); i++) if (by.getString(i).equals(phone)) return true;
        return false;
    }

    /** Open when now is in a window [from, to); a window whose end is before its start runs past midnight. */
    private boolean isOpen(LocalTime time) {
        int now = time.getHour() * 60 + time.getMinute();
        for (String[] w : hours) {
            int from = minutes(w[0]), to = minutes(w[1]);
            if (from < 0 || to < 0) continue;
            if (from <= to ? now >= from && now < to : now >= from || now < to) return true;
        }
        return false;
    }

    /** Minutes since midnight of "H:mm" / "HH:mm", or -1. */
    private static int minutes(String text) {
        Matcher m = CLOCK.matcher(text == null ? "" : text.trim());
        if (!m.matches()) return -1;
        int h = Integer.parseInt(m.group(1)), min = Integer.parseInt(m.group(2));
        return h < 24 && min < 60 ? h * 60 + min : -1;
    }

    /** The order time as "HH:mm": the client's quick-delivery label (or anything not a time) is "00:00". */
    private static String clock(String sent) {
        int m = minutes(sent);
        return m < 0 ? "00:00" : String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
    }

    private static float version(String v) {
        try {
            return Float.parseFloat(v.trim());
        } catch (RuntimeException e) {
            return Float.NEGATIVE_INFINITY;
        }
    }

    private LocalDateTime now() {
        return fixedNow != null ? fixedNow : LocalDateTime.now().withNano(0);
    }

    /** A UT for a new or changed record: max(now, last UT given + 1 s), as yyyyMMddHHmmss. */
    private String nextUt() {
        LocalDateTime t = now();
        if (lastUt != null && !t.isAfter(lastUt)) t = lastUt.plusSeconds(1);
        lastUt = t;
        return t.format(UT_FORMAT);
    }

    /** A URL served by the stand-in gets its base URL in front; an absolute one is kept. */
    private String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private interface JsonWork<T> {
        T run() throws JSONException;
    }

    private static <T> T unchecked(JsonWork<T> work) {
        try {
            return work.run();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
