// Replacement for the shop's ordering server: answers the app's /modules/appcalls/ calls, the basket page and voucher QR images from shop-data.json and in-memory state.
package stubserver;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final Gson GSON = new Gson();

    static class Account {
        String licence, email, pass, token;
        int type, points;
        Map<String, Object> profile;
        List<Object> vouchers = new ArrayList<>();
    }

    static class Order {
        String token, number, licence, date;
        JsonObject shop;
        Account account;
        List<Object> items = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        boolean completed;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, JsonObject> licences = new HashMap<>(), shops = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedReceipts = new HashSet<>();
    private long nextPid = 5001;
    private int nextOrder = 10001;

    private ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (String id : data.getAsJsonObject("licences").keySet()) licences.put(id, resolve("licences", id));
        for (String id : data.getAsJsonObject("stores").keySet()) shops.put(id, resolve("stores", id));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // a password is read from the form body alone, never from the URL
            q.remove("pass");
            q.putAll(query(body.isEmpty() ? null : body));
            if (path.startsWith("/modules/appcalls") || path.equals("/basket/api")) {
                Object answer;
                synchronized (this) { answer = path.equals("/basket/api") ? basketApi(q) : appcall(q); }
                // OfflinePointsQRCode carries no error field: a refused voucher is an HTTP error
                boolean refused = "generate".equals(q.get("mode")) && "ERROR".equals(((Map<?, ?>) answer).get("Status"));
                send(ex, refused ? 400 : 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
            } else if (path.startsWith("/basket")) {
                send(ex, 200, "text/html; charset=utf-8", basketPage(q.get("appstart")).getBytes(UTF_8));
            } else if (path.matches("/qr/\\w+\\.png")) {
                send(ex, 200, "image/png", qrPng(path.substring(4, path.length() - 4)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            // the app sends the e-mail unencoded, so a "+" in it is a plus, not a space
            String v = kv.length < 2 ? "" : kv[0].equals("email") ? kv[1].replace("+", "%2B") : kv[1];
            q.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(v, UTF_8).trim());
        }
        return q;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("Status", "OK");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(String message, int code) {
        return map("Status", "ERROR", "Error", message, "ErrCode", String.valueOf(code));
    }

    private static String s(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int num(String v) {
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { return -1; }
    }

    private static String now(int plusDays) {
        return LocalDateTime.now().plusDays(plusDays).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // An entry with "Like" is a copy of the named entry with its own keys merged in.
    private JsonObject resolve(String kind, String id) {
        JsonObject raw = data.getAsJsonObject(kind).getAsJsonObject(id);
        JsonObject o = raw.has("Like") ? merge(resolve(kind, raw.get("Like").getAsString()), raw) : raw.deepCopy();
        o.remove("Like");
        o.addProperty(kind.equals("stores") ? "Shop_Licence" : "Ordering_Licence", id);
        return o;
    }

    private static JsonObject merge(JsonObject base, JsonObject over) {
        for (String k : over.keySet()) {
            JsonElement v = over.get(k);
            if (v.isJsonObject() && base.has(k) && base.get(k).isJsonObject()) merge(base.getAsJsonObject(k), v.getAsJsonObject());
            else base.add(k, v.deepCopy());
        }
        return base;
    }

    private List<JsonObject> stores(JsonObject licence) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : licence.getAsJsonArray("Stores")) list.add(shops.get(e.getAsString()));
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String key) {
        return str(o, key).equalsIgnoreCase("true");
    }

    // As Store.isStoreAvailable: orders are taken while the shop is open for later orders or allows orders.
    private static boolean available(JsonObject shop) {
        return flag(shop, "OFL") || flag(shop, "AllowOrders");
    }

    private static boolean delivers(JsonObject shop, String postcode) {
        return postcode != null && shop.getAsJsonObject("Server").getAsJsonArray("Delivers").contains(new JsonPrimitive(postcode.replace(" ", "").toUpperCase(Locale.ROOT)));
    }

    private JsonArray menu(JsonObject shop) {
        return data.getAsJsonObject("menus").getAsJsonArray(str(shop.getAsJsonObject("Server"), "Menu"));
    }

    private double pointSetting(String licence, String key) {
        return licences.get(licence).getAsJsonObject("UAC_Points").get(key).getAsDouble();
    }

    private Object appcall(Map<String, String> q) {
        String call = s(q, "call"), lic = s(q, "licence");
        if (call.equals("startorder")) return startOrder(q);
        JsonObject licence = licences.get(lic);
        if (licence == null) return err("Unknown licence", 1);
        switch (call) {
            case "shopsettings": {
                JsonObject out = licence.deepCopy();
                JsonArray list = new JsonArray();
                for (JsonObject shop : stores(licence)) {
                    JsonObject st = shop.deepCopy();
                    st.remove("Server");
                    list.add(st);
                }
                out.add("Stores", list);
                out.addProperty("OrderingBasketURL", baseUrl() + "/basket/");
                return out;
            }
            case "postcode":
                for (JsonObject shop : stores(licence))
                    if (delivers(shop, q.get("pcode"))) return ok("Licence", str(shop, "Shop_Licence"));
                return err("Sorry, none of our shops deliver to that postcode", 2);
            case "latlng":
                return addresses(s(q, "latlng"));
            case "uac":
                return uac(lic, q);
            default:
                return err("Unknown call", 3);
        }
    }

    private Object addresses(String latlng) {
        TreeMap<Double, Object> near = new TreeMap<>();
        try {
            String[] p = latlng.split(",");
            double lat = Math.toRadians(Double.parseDouble(p[0])), lng = Math.toRadians(Double.parseDouble(p[1]));
            for (JsonElement e : data.getAsJsonArray("addresses")) {
                JsonObject a = e.getAsJsonObject();
                double dLat = Math.toRadians(a.get("Lat").getAsDouble()) - lat, dLng = Math.toRadians(a.get("Lng").getAsDouble()) - lng;
                double km = 6371 * Math.hypot(dLat, dLng * Math.cos(lat));
                if (km <= 2.0) near.put(km, map("Display", str(a, "Display"), "Postcode", str(a, "Postcode")));
            }
        } catch (RuntimeException e) {
            near.clear();
        }
        return map("Address", new ArrayList<>(near.values()));
    }

    private Object startOrder(Map<String, String> q) {
        String lic = s(q, "licence"), pcode = s(q, "pcode");
        JsonObject shop = shops.get(lic), licence = licences.get(lic);
        if (shop == null && licence != null) shop = stores(licence).get(0);
        if (shop == null) return err("Unknown shop", 10);
        int type = num(s(q, "ordertype"));
        if (type < 0 || type > 3) return err("Unknown order type", 11);
        if (type != 3) {
            if (!available(shop)) return err("This shop is not taking orders at the moment", 12);
            if (type == 0 && (pcode.isEmpty() || pcode.equalsIgnoreCase("no need"))) return err("Please enter your postcode for delivery", 13);
            if (type == 0 && !delivers(shop, pcode)) return err("Sorry, this shop does not deliver to " + pcode, 14);
            if (type == 0 && flag(shop, "CollectionOnlyNow")) return err("This shop is only taking collection orders now", 15);
            if (type == 1 && flag(shop, "DeliveryOnly")) return err("This shop only takes delivery orders", 16);
            String time = q.getOrDefault("ofltime", "0");
            boolean known = time.equals("0");
            for (String t : str(shop, "OFLTimes").split(";")) {
                if (t.isEmpty() || !t.replace("!", "").replace(":", "").equals(time)) continue;
                if (t.startsWith("!") && type == 0) return err("That time is for collection orders only", 17);
                known = true;
            }
            if (!known) return err("That order time is not available", 18);
        }
        Order o = new Order();
        o.token = newToken();
        o.number = String.valueOf(nextOrder++);
        o.shop = shop;
        o.date = now(0);
        o.account = sessions.get(s(q, "uactoken"));
        o.licence = o.account != null ? o.account.licence : licence != null ? lic : null;
        orders.put(o.token, o);
        JsonArray courses = new JsonArray();
        for (JsonElement c : menu(shop)) {
            JsonObject course = c.getAsJsonObject().deepCopy();
            course.remove("Items");
            courses.add(course);
        }
        return ok("Token", o.token, "Courses", courses, "CourseTotal", String.valueOf(courses.size()));
    }

    private Account find(String licence, String email) {
        for (Account a : accounts) if (a.licence.equals(licence) && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private Map<String, Object> session(Account a) {
        String token = newToken();
        sessions.put(token, a);
        return ok("token", token, "email", a.email);
    }

    // The account details as getaccount answers them (update sends no postcode, so it keeps the old one).
    private static Map<String, Object> profile(Map<String, String> q, Object postcode) {
        return map("Name", s(q, "name"), "Address1", s(q, "address1"), "Address2", s(q, "address2"), "Address3", s(q, "address3"),
                "Postcode", postcode, "Tel", s(q, "tel"), "Email", s(q, "email"));
    }

    private Object uac(String lic, Map<String, String> q) {
        String action = s(q, "do"), email = s(q, "email"), pass = s(q, "pass");
        boolean validEmail = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        Account found = find(lic, email), a = sessions.get(s(q, "token"));
        switch (action) {
            case "register": {
                int type = num(s(q, "type"));
                if (s(q, "name").isEmpty() || s(q, "address1").isEmpty() || s(q, "postcode").isEmpty())
                    return err("Please enter your name, address and postcode", 21);
                if (!validEmail) return err("Please enter a valid e-mail address", 22);
                if (type == 0 && pass.length() < 8) return err("The password must be at least 8 characters", 23);
                if (type != 0 && s(q, "token").isEmpty()) return err("The sign-in token is missing", 24);
                if (found != null) return err("This e-mail address is already registered", 25);
                Account n = new Account();
                n.licence = lic;
                n.type = type;
                n.email = email;
                n.pass = type == 0 ? pass : "";
                n.token = type == 0 ? "" : s(q, "token");
                n.profile = profile(q, s(q, "postcode"));
                n.points = (int) pointSetting(lic, "UAC_SignupPoints");
                accounts.add(n);
                return ok();
            }
            case "login":
                if (found == null || found.type != 0 || !found.pass.equals(pass)) return err("Incorrect e-mail or password", 26);
                return session(found);
            case "flogin":
            case "glogin":
                if (found == null || found.type != (action.equals("flogin") ? 1 : 2) || !found.token.equals(s(q, "token")))
                    return err("No account matches this sign-in", 27);
                return session(found);
            case "logoff":
                return ok();
            case "forgot":
                if (found == null) return err("No account was found for that e-mail address", 28);
                return ok("Details", "A password reset link has been sent to " + found.email);
        }
        if (a == null || !a.licence.equals(lic)) return err("Please log in again", 30);
        switch (action) {
            case "getaccount": {
                Map<String, Object> m = ok();
                m.putAll(a.profile);
                m.put("Points", a.points);
                return m;
            }
            case "update":
                if (s(q, "name").isEmpty() || s(q, "address1").isEmpty()) return err("Please enter your name and address", 31);
                if (!validEmail) return err("Please enter a valid e-mail address", 22);
                if (found != null && found != a) return err("This e-mail address is already registered", 25);
                if (!pass.isEmpty() && pass.length() < 8) return err("The password must be at least 8 characters", 23);
                if (!pass.isEmpty()) a.pass = pass;
                a.email = email;
                a.profile = profile(q, a.profile.get("Postcode"));
                return ok();
            case "previousorders": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.account != a || o.items.isEmpty()) continue;
                    list.add(0, map("Order_Number", o.number, "Order_Warning", "", "Order_Status", o.completed ? "Completed" : "Open",
                            "Total", String.format(Locale.ROOT, "%.2f", total(o) / 100.0), "Date", o.date, "Items", o.items));
                }
                return ok("previousOrders", list);
            }
            case "offlinepoints":
                return offlinePoints(a, q);
            default:
                return err("Unknown account call", 32);
        }
    }

    private Object offlinePoints(Account a, Map<String, String> q) {
        switch (s(q, "mode")) {
            case "add": {
                String code = s(q, "code");
                JsonElement worth = data.getAsJsonObject("receipts").get(code);
                if (worth == null) return err("Invalid code", 40);
                if (!usedReceipts.add(code)) return err("This code has already been used", 41);
                a.points += worth.getAsInt();
                return ok();
            }
            case "generate": {
                int p = num(s(q, "points")), cost = p * (int) pointSetting(a.licence, "UAC_PointValue");
                if (p <= 0 || cost > a.points) return err("Not enough points", 42);
                a.points -= cost;
                String code = "V" + nextPid + newToken().substring(0, 8);
                Object v = map("PID", nextPid++, "Status", "ACTIVE", "QR", baseUrl() + "/qr/" + code + ".png",
                        "Points", p, "Amount", p, "Created", now(0), "Expires", now(30));
                a.vouchers.add(0, v);
                return v;
            }
            case "view":
                return ok("PendingTransfers", a.vouchers);
            default:
                return err("Unknown mode", 43);
        }
    }

    private static byte[] qrPng(String code) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String basketPage(String token) throws IOException {
        Order o;
        synchronized (this) { o = token == null ? null : orders.get(token); }
        try (InputStream in = ShopServer.class.getResourceAsStream("basket.html")) {
            return new String(in.readAllBytes(), UTF_8)
                    .replace("{{TOKEN}}", GSON.toJson(o == null ? "" : o.token))
                    .replace("{{MENU}}", o == null ? "[]" : GSON.toJson(menu(o.shop)));
        }
    }

    private static int total(Order o) {
        return o.prices.stream().mapToInt(Integer::intValue).sum();
    }

    // Points the order earns: UAC_PointsPer per pound, when its licence (the account's or the app's) runs a point system.
    private int orderPoints(Order o) {
        if (o.licence == null || !flag(licences.get(o.licence), "UAC_PointSystem")) return 0;
        return (int) Math.floor(total(o) / 100.0 * pointSetting(o.licence, "UAC_PointsPer"));
    }

    private Object basketApi(Map<String, String> q) {
        Order o = orders.get(s(q, "token"));
        String action = s(q, "do");
        if (o == null) return err("Unknown order", 50);
        if (o.completed && !action.equals("view")) return err("This order is already complete", 51);
        switch (action) {
            case "add": {
                JsonObject item = null;
                for (JsonElement c : menu(o.shop))
                    for (JsonElement i : c.getAsJsonObject().getAsJsonArray("Items"))
                        if (str(i.getAsJsonObject(), "ID").equals(s(q, "item"))) item = i.getAsJsonObject();
                if (item == null) return err("Unknown item", 52);
                o.items.add(map("Item_Name", str(item, "Name"), "Item_Toppings", "", "Item_Image", "",
                        "Item_Description", str(item, "Description")));
                o.prices.add(item.get("Price").getAsInt());
                break;
            }
            case "remove": {
                int i = num(s(q, "index"));
                if (i < 0 || i >= o.items.size()) return err("No such basket line", 53);
                o.items.remove(i);
                o.prices.remove(i);
                break;
            }
            case "login":
                if (o.account == null && sessions.containsKey(s(q, "uac"))) {
                    o.account = sessions.get(s(q, "uac"));
                    o.licence = o.account.licence;
                }
                break;
            case "complete":
                if (o.items.isEmpty()) return err("Your basket is empty", 54);
                if (!available(o.shop)) return err("This shop is not taking orders at the moment", 12);
                o.completed = true;
                o.date = now(0);
                if (o.account != null) o.account.points += orderPoints(o);
                break;
        }
        return ok("basketItems", o.items.size(), "TotalPrice", total(o), "OrderPoints", orderPoints(o), "Items", o.items, "Prices", o.prices);
    }
}
