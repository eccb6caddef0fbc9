/*
 * QuickServiceRoutes: the quick service of the older generation, from the seed file
 * seed-quickservice.json and the orders it takes.
 * Card-mobile SOAP operations (WebService's URL6, namespace http://app_ws_dev/CardMobileWS.wsdl):
 *   fncGetVehicles(pMob)             the mobile's cars: records col1 VIN, col2 name
 *   fncValidateChs(pInput)           the VIN in capitals when it is 17 letters and digits starting with
 *                                    the maker's NAA, or an 8-letter/digit card VIN; a fault otherwise
 *   fncGetServices(pMob, pChs)       what a visit can do: records col5 VIN first, then col1 id, col2 name,
 *                                    col3 minutes, col4 price (the app reads them from the text form)
 *   fncSelectServices(pMob, pChs, pDte, pTim, pLatIns, pLonIns, pLat, pLon, pAdd, pPayTyp, pSel1..5)
 *                                    takes an order (status 1): col1 code, col2 minutes, col3 services
 *                                    fee, col4 tax percent, col5 tax, col6 total, col7 serial, col8 nil
 *                                    (no driver yet), col9 mobile
 *   fncConfirmByCustomer(pSrq)       1 -> 2 (confirmed), a driver is sent; "1"
 *   prcCancelByCustomer(pSrq)        an unpaid order in status 1 or 2 -> 3 (cancelled)
 *   fncMemberServicesHistory(pMob)   the mobile's orders, newest first: col1 code, col2 date, col3 time,
 *                                    col4 status code, col5 status, col6 km
 *   fncGetServiceInfo(pSrq)          col1/col2 place, col3 VIN, col4 minutes, col5 transport, col6
 *                                    services fee, col7 car, col8 tax, col9 discount, col10 amount,
 *                                    col11 pay type, col12 pay time, col13 pay code, col14 confirm time,
 *                                    col15/col16 start/end, col17 paid (1/0), col18-col20 driver name,
 *                                    code and motorcycle plate
 *   fncGetServiceDetail(pSrq)        the order's services: col1 id, col2 name, col3 minutes, col4 price
 *   fncGetServiceDetailPhoto(pSrq)   the sent driver's photo (a PNG, Base64); a fault before that
 * Pages: "/" the quick-service site (POST startupData, kept for startups()); the bank gateway
 * "/_ipgw_//payment/simple/" (POST MID, Amount, resNum, ..., redirectURL) whose pay form marks the
 * order paid and posts the result to redirectURL; the merchant's return page
 * "/GeneralServices/faces/kartresponseservlet", which links to "/cancel", where the app takes over.
 * Faults carry the service's message form "code@user text@operation".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class QuickServiceRoutes {

    public static final String SEED_FILE = "stubs/server/seed-quickservice.json";
    public static final String GATEWAY = "/_ipgw_//payment/simple/";
    public static final String RETURN_PAGE = "/GeneralServices/faces/kartresponseservlet";

    private static final String HTML = "text/html; charset=utf-8";
    private static final String[] STATUS = {"", "ثبت شده، در انتظار تایید شما", "تایید شده", "لغو شده", "انجام شده"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<StubServer, QuickServiceRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** An order and where it stands. */
    public static final class Order {
        public long code;
        public String mobile, chs, date, time, address, km, payCode, payTime, confirmTime;
        public BigDecimal lat, lon, latIns, lonIns;
        public int payType, status, driver = -1;
        public boolean paid;
        public final List<JSONObject> services = new ArrayList<>();
    }

    private final StubServer server;
    private final JSONObject seed;
    private final Map<Long, Order> orders = new TreeMap<>();
    private final AtomicLong nextCode = new AtomicLong(2001);
    private final List<JSONObject> startups = new CopyOnWriteArrayList<>();

    private QuickServiceRoutes(StubServer server, JSONObject seed) throws JSONException {
        this.server = server;
        this.seed = seed;
        JSONArray known = seed.getJSONArray("orders");
        for (int i = 0; i < known.length(); i++) {
            JSONObject o = known.getJSONObject(i);
            Order order = new Order();
            order.code = o.getLong("code");
            order.mobile = o.getString("mobile");
            order.chs = o.getString("chs");
            order.date = o.getString("date");
            order.time = o.getString("time");
            order.lat = new BigDecimal(o.getString("lat"));
            order.lon = new BigDecimal(o.getString("lon"));
            order.address = o.getString("address");
            order.payType = o.getInt("payType");
            order.status = o.getInt("status");
            order.km = o.optString("km", null);
            order.driver = o.optInt("driver", -1);
            order.paid = "1".equals(o.optString("isPayed"));
            order.payCode = o.optString("payCode", null);
            order.payTime = o.optString("payTime", null);
            JSONArray ids = o.getJSONArray("services");
            for (int s = 0; s < ids.length(); s++) order.services.add(service(ids.getString(s)));
            orders.put(order.code, order);
        }
    }

    static void register(StubServer server) {
        QuickServiceRoutes part;
        try {
            part = new QuickServiceRoutes(server, StubServer.seed(SEED_FILE));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + Paths.get(SEED_FILE).toAbsolutePath() + ": " + e, e);
        }
        PARTS.put(server, part);
        String path = CardMobileRoutes.PATH;
        Soap.operation(server, path, "fncGetVehicles", part::vehicles);
        Soap.operation(server, path, "fncValidateChs", part::validateChs);
        Soap.operation(server, path, "fncGetServices", part::services);
        Soap.operation(server, path, "fncSelectServices", part::select);
        Soap.operation(server, path, "fncConfirmByCustomer", part::confirm);
        Soap.operation(server, path, "prcCancelByCustomer", part::cancel);
        Soap.operation(server, path, "fncMemberServicesHistory", part::history);
        Soap.operation(server, path, "fncGetServiceInfo", part::info);
        Soap.operation(server, path, "fncGetServiceDetail", part::detail);
        Soap.operation(server, path, "fncGetServiceDetailPhoto", part::photo);
        server.route("/", part::site);
        server.route(GATEWAY, part::gateway);
        server.route(GATEWAY + "pay", part::pay);
        server.route(RETURN_PAGE, part::returnPage);
        server.route("/cancel", r -> new StubServer.Reply(200, HTML, page("بازگشت", "<p>بازگشت به برنامه…</p>")));
    }

    /** This part of a running server. */
    public static QuickServiceRoutes of(StubServer server) {
        return PARTS.get(server);
    }

    /** The order with this code, or null. */
    public synchronized Order order(long code) {
        return orders.get(code);
    }

    /** The startupData objects the quick-service site received, oldest first. */
    public List<JSONObject> startups() {
        return startups;
    }

    /** What the order costs: {services, transport, discount, tax, amount} in rials. */
    public synchronized long[] fees(Order order) throws JSONException {
        long services = 0;
        for (JSONObject s : order.services) services += s.getLong("price");
        long transport = seed.getLong("transportFee");
        long discount = 0;
        long tax = (services + transport - discount) * seed.getLong("taxPercent") / 100;
        return new long[] {services, transport, discount, tax, services + transport - discount + tax};
    }

    // ---------------------------------------------------------------- SOAP operations

    private static StubServer.Reply fault(String op, String text) {
        return CardMobileRoutes.fault(op, text);
    }

    private JSONObject service(String id) throws JSONException {
        JSONArray all = seed.getJSONArray("services");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private StubServer.Reply vehicles(Map<String, String> p) throws JSONException {
        JSONArray cars = seed.getJSONObject("vehicles").optJSONArray(text(p.get("pMob")));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; cars != null && i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            rows.append(record(new String[] {"col1", car.getString("chs"), "col2", car.getString("name")}));
        }
        return Soap.response(CardMobileRoutes.NS, "fncGetVehicles", "<ns0:result>" + rows + "</ns0:result>");
    }

    private StubServer.Reply validateChs(Map<String, String> p) {
        String vin = text(p.get("pInput")).toUpperCase(Locale.ENGLISH);
        if (!vin.matches("NAA[A-Z0-9]{14}|[A-Z0-9]{8}")) {
            return fault("fncValidateChs", "شماره شاسی معتبر نیست یا از خودروهای این شرکت نیست.");
        }
        return Soap.result(CardMobileRoutes.NS, "fncValidateChs", vin);
    }

    private StubServer.Reply services(Map<String, String> p) throws JSONException {
        String chs = text(p.get("pChs"));
        if (chs.isEmpty()) return fault("fncGetServices", "شماره شاسی ارسال نشده است.");
        JSONArray all = seed.getJSONArray("services");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            rows.append(record(new String[] {"col5", chs, "col1", s.getString("id"), "col2", s.getString("name"),
                    "col3", s.getString("minutes"), "col4", s.getString("price")}));
        }
        return Soap.response(CardMobileRoutes.NS, "fncGetServices", "<ns0:result>" + rows + "</ns0:result>");
    }

    private synchronized StubServer.Reply select(Map<String, String> p) throws JSONException {
        String op = "fncSelectServices";
        Order order = new Order();
        order.mobile = text(p.get("pMob"));
        order.chs = text(p.get("pChs"));
        order.date = text(p.get("pDte"));
        order.time = text(p.get("pTim"));
        order.address = text(p.get("pAdd")).replaceFirst("^is@co", "");
        if (order.mobile.isEmpty()) return fault(op, "شماره موبایل ارسال نشده است.");
        if (order.chs.isEmpty()) return fault(op, "شماره شاسی ارسال نشده است.");
        if (!order.date.matches("\\d{4}/\\d{2}/\\d{2}") || !order.time.matches("\\d{2}:\\d{2}")) {
            return fault(op, "زمان خدمت معتبر نیست.");
        }
        try {
            order.lat = number(p.get("pLat"));
            order.lon = number(p.get("pLon"));
            order.latIns = number(p.get("pLatIns"));
            order.lonIns = number(p.get("pLonIns"));
            order.payType = number(p.get("pPayTyp")).intValueExact();
        } catch (RuntimeException e) {
            return fault(op, "اطلاعات سفارش کامل نیست.");
        }
        if (order.lat == null || order.lon == null) return fault(op, "محل خدمت مشخص نشده است.");
        if (order.payType < 1 || order.payType > 3) return fault(op, "روش پرداخت معتبر نیست.");
        for (int i = 1; i <= 5; i++) {
            String id = text(p.get("pSel" + i));
            if (id.isEmpty()) continue;
            JSONObject s = service(new BigDecimal(id).toPlainString());
            if (s == null) return fault(op, "خدمت شماره " + id + " وجود ندارد.");
            order.services.add(s);
        }
        if (order.services.isEmpty()) return fault(op, "هیچ خدمتی انتخاب نشده است.");
        order.status = 1;
        order.code = nextCode.getAndIncrement();
        orders.put(order.code, order);
        long[] fees = fees(order);
        return Soap.response(CardMobileRoutes.NS, op, "<ns0:result>" + cols(new String[] {
                "col1", String.valueOf(order.code), "col2", String.valueOf(minutes(order)),
                "col3", String.valueOf(fees[0]), "col4", seed.getString("taxPercent"),
                "col5", String.valueOf(fees[3]), "col6", String.valueOf(fees[4]),
                "col7", String.valueOf(order.code), "col8", null, "col9", order.mobile}) + "</ns0:result>");
    }

    private synchronized StubServer.Reply confirm(Map<String, String> p) throws JSONException {
        Order order = find(p);
        if (order == null) return fault("fncConfirmByCustomer", "سفارشی با این شماره یافت نشد.");
        if (order.status != 1) return fault("fncConfirmByCustomer", "این سفارش در انتظار تایید نیست.");
        order.status = 2;
        order.confirmTime = now();
        order.driver = (int) (order.code % seed.getJSONArray("drivers").length());
        return Soap.result(CardMobileRoutes.NS, "fncConfirmByCustomer", "1");
    }

    private synchronized StubServer.Reply cancel(Map<String, String> p) {
        Order order = find(p);
        if (order == null) return fault("prcCancelByCustomer", "سفارشی با این شماره یافت نشد.");
        if ((order.status != 1 && order.status != 2) || order.paid) {
            return fault("prcCancelByCustomer", "این سفارش دیگر لغو نمی‌شود.");
        }
        order.status = 3;
        return Soap.response(CardMobileRoutes.NS, "prcCancelByCustomer", "");
    }

    private synchronized StubServer.Reply history(Map<String, String> p) {
        String mobile = text(p.get("pMob"));
        if (mobile.isEmpty()) return fault("fncMemberServicesHistory", "شماره موبایل ارسال نشده است.");
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.mobile.equals(mobile)) mine.add(0, o);
        StringBuilder rows = new StringBuilder();
        for (Order o : mine) {
            rows.append(record(new String[] {"col1", String.valueOf(o.code), "col2", o.date, "col3", o.time,
                    "col4", String.valueOf(o.status), "col5", STATUS[o.status], "col6", o.km}));
        }
        return Soap.response(CardMobileRoutes.NS, "fncMemberServicesHistory", "<ns0:result>" + rows + "</ns0:result>");
    }

    private synchronized StubServer.Reply info(Map<String, String> p) throws JSONException {
        Order o = find(p);
        if (o == null) return fault("fncGetServiceInfo", "سفارشی با این شماره یافت نشد.");
        long[] fees = fees(o);
        JSONObject driver = o.driver < 0 ? null : seed.getJSONArray("drivers").getJSONObject(o.driver);
        return Soap.response(CardMobileRoutes.NS, "fncGetServiceInfo", "<ns0:result>" + cols(new String[] {
                "col1", o.lat.toPlainString(), "col2", o.lon.toPlainString(), "col3", o.chs,
                "col4", String.valueOf(minutes(o)), "col5", String.valueOf(fees[1]), "col6", String.valueOf(fees[0]),
                "col7", carName(o), "col8", String.valueOf(fees[3]), "col9", String.valueOf(fees[2]),
                "col10", String.valueOf(fees[4]), "col11", String.valueOf(o.payType), "col12", o.payTime,
                "col13", o.payCode, "col14", o.confirmTime, "col15", null, "col16", null,
                "col17", o.paid ? "1" : "0", "col18", driver == null ? null : driver.getString("name"),
                "col19", driver == null ? null : driver.getString("code"),
                "col20", driver == null ? null : driver.getString("plaque")}) + "</ns0:result>");
    }

    private synchronized StubServer.Reply detail(Map<String, String> p) throws JSONException {
        Order o = find(p);
        if (o == null) return fault("fncGetServiceDetail", "سفارشی با این شماره یافت نشد.");
        StringBuilder rows = new StringBuilder();
        for (JSONObject s : o.services) {
            rows.append(record(new String[] {"col1", s.getString("id"), "col2", s.getString("name"),
                    "col3", s.getString("minutes"), "col4", s.getString("price")}));
        }
        return Soap.response(CardMobileRoutes.NS, "fncGetServiceDetail", "<ns0:result>" + rows + "</ns0:result>");
    }

    private synchronized StubServer.Reply photo(Map<String, String> p) throws Exception {
        Order o = find(p);
        if (o == null || o.driver < 0) return fault("fncGetServiceDetailPhoto", "هنوز کارشناسی اعزام نشده است.");
        String code = seed.getJSONArray("drivers").getJSONObject(o.driver).getString("code");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(code.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Soap.result(CardMobileRoutes.NS, "fncGetServiceDetailPhoto",
                Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private Order find(Map<String, String> p) {
        try {
            return orders.get(number(p.get("pSrq")).longValueExact());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int minutes(Order o) throws JSONException {
        int sum = 0;
        for (JSONObject s : o.services) sum += s.getInt("minutes");
        return sum;
    }

    private String carName(Order o) throws JSONException {
        JSONArray cars = seed.getJSONObject("vehicles").optJSONArray(o.mobile);
        for (int i = 0; cars != null && i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("chs").equals(o.chs)) return cars.getJSONObject(i).getString("name");
        }
        return null;
    }

    /** A record of the generic type the service answers lists with; null values are nil. */
    private static String record(String[] nameValues) {
        return "<GlobalRecTypeUser>" + cols(nameValues) + "</GlobalRecTypeUser>";
    }

    private static String cols(String[] nameValues) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            String n = nameValues[i], v = nameValues[i + 1];
            out.append(v == null ? "<" + n + " xsi:nil=\"true\"/>" : "<" + n + ">" + Soap.escape(v) + "</" + n + ">");
        }
        return out.toString();
    }

    private static BigDecimal number(String value) {
        return value == null || value.trim().isEmpty() ? null : new BigDecimal(value.trim());
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    // ---------------------------------------------------------------- pages

    private StubServer.Reply site(StubServer.Request r) throws JSONException {
        JSONObject startup;
        try {
            startup = new JSONObject(text(form(r.raw).get("startupData")));
        } catch (JSONException e) {
            return new StubServer.Reply(400, HTML, page("خطا", "<p>اطلاعات ورود ارسال نشده است.</p>"));
        }
        startups.add(startup);
        byte[] token;
        try {
            token = Base64.getDecoder().decode(startup.optString("authToken"));
        } catch (IllegalArgumentException e) {
            token = new byte[0];
        }
        String back = "<script>function onBackKeyDown(){if(history.length>1)history.back();else Android.goBack();}</script>";
        if (token.length != 128) {
            return new StubServer.Reply(200, HTML, page("خدمات سریع در محل",
                    "<p>برای سفارش، ابتدا با شماره موبایل خود وارد برنامه شوید.</p>" + back));
        }
        return new StubServer.Reply(200, HTML, page("خدمات سریع در محل",
                "<p>کارشناس ما برای سرویس دوره‌ای به محل شما می‌آید.</p>"
                        + "<p><button onclick=\"navigator.geolocation.getCurrentPosition(function(p){"
                        + "document.getElementById('place').textContent=p.coords.latitude+' | '+p.coords.longitude;})\">"
                        + "محل من</button> <span id=\"place\"></span></p>"
                        + "<p><a id=\"call\" href=\"tel:" + seed.getString("supportPhone") + "\">تماس با پشتیبانی</a></p>"
                        + back));
    }

    private synchronized StubServer.Reply gateway(StubServer.Request r) throws JSONException {
        Map<String, String> f = form(r.raw);
        Order o = orders.get(parseLong(f.get("resNum")));
        if (o == null || o.status == 3 || o.paid) {
            return new StubServer.Reply(200, HTML, page("درگاه پرداخت", "<p>این سفارش پرداختنی نیست.</p>"));
        }
        return new StubServer.Reply(200, HTML, page("درگاه پرداخت",
                "<p>پرداخت " + Soap.escape(text(f.get("Amount"))) + " ریال برای سفارش " + o.code + "</p>"
                        + "<form method=\"post\" action=\"" + server.url() + GATEWAY + "pay\">"
                        + hidden("resNum", f.get("resNum")) + hidden("Amount", f.get("Amount"))
                        + hidden("redirectURL", f.get("redirectURL"))
                        + "<input type=\"submit\" value=\"پرداخت\"></form>"));
    }

    private synchronized StubServer.Reply pay(StubServer.Request r) throws JSONException {
        Map<String, String> f = form(r.raw);
        Order o = orders.get(parseLong(f.get("resNum")));
        String state = "Failed";
        String ref = "";
        if (o != null && o.status != 3 && !o.paid && String.valueOf(fees(o)[4]).equals(text(f.get("Amount")))) {
            o.paid = true;
            o.payType = 1;
            o.payCode = ref = String.valueOf(100000 + RANDOM.nextInt(900000));
            o.payTime = now();
            state = "OK";
        }
        return new StubServer.Reply(200, HTML, page("نتیجه پرداخت",
                "<form method=\"post\" action=\"" + Soap.escape(text(f.get("redirectURL"))) + "\">"
                        + hidden("State", state) + hidden("ResNum", f.get("resNum")) + hidden("RefNum", ref)
                        + "<input type=\"submit\" value=\"بازگشت به فروشنده\"></form>"
                        + "<script>document.forms[0].submit();</script>"));
    }

    private StubServer.Reply returnPage(StubServer.Request r) {
        Map<String, String> f = form(r.raw);
        String result = "OK".equals(f.get("State"))
                ? "<p>پرداخت انجام شد. کد پیگیری: " + Soap.escape(text(f.get("RefNum"))) + "</p>"
                : "<p>پرداخت انجام نشد.</p>";
        return new StubServer.Reply(200, HTML, page("نتیجه پرداخت", result
                + "<p><a id=\"back\" href=\"" + server.url() + "/cancel\">بازگشت به برنامه</a></p>"
                + "<script>location.href=document.getElementById('back').href;</script>"));
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(text(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Soap.escape(text(value)) + "\">";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
