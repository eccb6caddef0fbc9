/*
 * FinesRoutes: the stub server's traffic-fines part: the fines inquiry by vehicle-card
 * barcode, one payment for several fines (a payment page that returns to the app through the
 * request's RedirectUrl), the payments made, and a stand-in of the police fines site that
 * KhalafiActivity loads (/index.jsp: the inquiry form with its captcha, and the result page, with the
 * site's DOM ids). Fines come from the "fines" of stubs/server/seed-vehicles.json and are marked paid
 * when their payment is confirmed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the fines inquiry, batch payment, payment history and a mock police fines page, all from
 * per-barcode records loaded once at construction. Every route reads and changes those same record
 * objects: paying a fine sets IsPaied on the record's own Details entry, so the fine drops out of
 * later inquiries, batches and police pages. batchRequest registers three new server routes for
 * each request: a page with the count and sum, an Ok route, and a Cancel route. Ok marks the
 * chosen fines paid under a lock and logs the payments, while Cancel marks nothing; both send the
 * browser back to RedirectUrl with Status, BarCode and SabtSt. Captcha ids come from the same
 * counter as payment ids, starting at 501. Each captcha is removed when a POST checks it, so it
 * can be used only once.
 */
final class FinesRoutes {

    /** The mark the police site puts in each cell of its fines table. */
    static final String CELL_MARK = "78025368997";
    private static final String WRONG_CAPTCHA = " متن درون تصویر اشتباه وارد شده است!";
    private static final String WRONG_CAPTCHA_QUERY = "&capcha=wrong";
    private static final String NO_DATA = "اطلاعاتی یافت نشد";
    /** A 1x1 PNG: the captcha picture (its text is in the img's alt, as a reader sees it). */
    private static final String CAPTCHA_PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /** Enough of jQuery's $ for the app's injected scripts, so the page also runs in a real WebView. */
    private static final String JQUERY_SHIM = "<script>function $(s){var e=document.querySelector(s);"
            + "return {html:function(){return e?e.innerHTML:undefined;},val:function(v){if(e)e.value=v;}};}</script>";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    /** barcode -> the vehicle's fines record (plate and Details). */
    private final Map<String, JSONObject> fines = new ConcurrentHashMap<>();
    private final List<JSONObject> payments = new CopyOnWriteArrayList<>();
    /** captcha id -> its text. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(500);

    private FinesRoutes(StubServer server, JSONObject seed) throws JSONException {
        this.server = server;
        JSONArray rows = seed.getJSONArray("fines");
        for (int i = 0; i < rows.length(); i++)
            fines.put(rows.getJSONObject(i).getString("barcode"), rows.getJSONObject(i));
    }

    static void register(StubServer server, JSONObject seed) throws JSONException {
        FinesRoutes r = new FinesRoutes(server, seed);
        server.route("/Khalafi/TrafficFinesInquiry", r::inquiry);
        server.route("/Khalafi/BatchRequest", r::batchRequest);
        server.route("/Khalafi/NamayeshPardakhti", r::payments);
        server.route("/index.jsp", r::policeSite);
    }

    /** The plate as the inquiry reports it: region at 7-8, three digits at 14-16, letter at 17, two digits at 18-19. */
    private static String plateNumber(JSONObject record) throws JSONException {
        return "ایران: " + record.getString("RegionPelak") + "  -  " + record.getString("ThreeNumPelak")
                + record.getString("AlphabetPelak") + record.getString("TwoNumPelak");
    }

    private static List<JSONObject> unpaid(JSONObject record) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray details = record.getJSONArray("Details");
        for (int i = 0; i < details.length(); i++) {
            if (!details.getJSONObject(i).optBoolean("IsPaied")) out.add(details.getJSONObject(i));
        }
        return out;
    }

    private static long sum(List<JSONObject> details) throws JSONException {
        long total = 0;
        for (JSONObject d : details) total += Long.parseLong(d.getString("Amount"));
        return total;
    }

    private Object inquiry(StubServer.Request r) throws JSONException {
        String barcode = r.body.optString("BarCode");
        if (!barcode.matches("\\d{8,9}")) return StubServer.fail("بارکد نامعتبر است.", JSONObject.NULL);
        JSONObject record = fines.get(barcode);
        JSONObject data = new JSONObject();
        if (record == null) {
            data.put("Status", new JSONObject().put("Code", "G00404").put("Description", "برای این بارکد خودرویی یافت نشد."));
            return StubServer.ok(data);
        }
        List<JSONObject> unpaid = unpaid(record);
        JSONArray details = new JSONArray();
        JSONArray all = record.getJSONArray("Details");
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = new JSONObject(all.getJSONObject(i).toString());
            d.remove("Code");
            d.remove("Serial");
            details.put(d);
        }
        data.put("Status", new JSONObject().put("Code", "G00000").put("Description", "عملیات موفق"));
        data.put("Parameters", new JSONObject()
                .put("PlateNumber", plateNumber(record))
                .put("TotalAmount", String.valueOf(sum(unpaid)))
                .put("TotalValidForPaymentCount", String.valueOf(unpaid.size()))
                .put("Details", details));
        return StubServer.ok(data);
    }

    // ---------------------------------------------------------------- payment

    private Object batchRequest(StubServer.Request r) throws JSONException {
        JSONArray items = r.body.optJSONArray("KhalafiArray");
        String redirect = r.body.optString("RedirectUrl");
        if (items == null || items.length() == 0) return StubServer.fail("جریمه‌ای برای پرداخت انتخاب نشده است.", JSONObject.NULL);
        if (redirect.isEmpty()) return StubServer.fail("آدرس بازگشت ارسال نشده است.", JSONObject.NULL);
        List<JSONObject> chosen = new ArrayList<>();
        String barcode = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject match = null;
            for (Map.Entry<String, JSONObject> e : fines.entrySet()) {
                for (JSONObject d : unpaid(e.getValue())) {
                    if (d.getString("BillID").equals(item.optString("BillId")) && d.getString("PaymentID").equals(item.optString("PayId"))
                            && d.getString("Amount").equals(item.optString("Amount"))) {
                        match = d;
                        barcode = e.getKey();
                    }
                }
            }
            if (match == null)
                return StubServer.fail("قبض " + item.optString("BillId") + " نامعتبر است یا پرداخت شده است.", JSONObject.NULL);
            chosen.add(match);
        }
        String id = String.valueOf(nextId.incrementAndGet());
        String page = "/Khalafi/Pay/" + id;
        String theBarcode = barcode;
        long clm = r.body.optLong("Clm");
        String vehicleId = r.body.optString("DcvhCvh");
        server.route(page, req -> html("<h3>پرداخت " + chosen.size() + " جریمه</h3><p id=\"amount\">" + sum(chosen) + "</p>"
                + "<a id=\"pay\" href=\"" + page + "/Ok\">پرداخت</a> <a id=\"cancel\" href=\"" + page + "/Cancel\">انصراف</a>"));
        server.route(page + "/Ok", req -> {
            String trace = String.valueOf(100000 + RANDOM.nextInt(900000));
            String now = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date());
            synchronized (this) {
                for (JSONObject d : chosen) {
                    if (d.optBoolean("IsPaied")) return backToApp(redirect, "0", theBarcode, "");
                }
                for (JSONObject d : chosen) {
                    d.put("IsPaied", true);
                    d.put("Dte", now);
                    payments.add(new JSONObject().put("Clm", clm).put("CsadDcvhCvh", vehicleId).put("CsadBillId", d.getString("BillID"))
                            .put("CsadPayId", d.getString("PaymentID")).put("CsadAmnt", d.getString("Amount")).put("Dte", now)
                            .put("DcvhCrdBarcd", theBarcode));
                }
            }
            return backToApp(redirect, "1", theBarcode, trace);
        });
        server.route(page + "/Cancel", req -> backToApp(redirect, "0", theBarcode, ""));
        return StubServer.ok(server.url() + page);
    }

    /** The page the payment ends on: it sends the browser back to the app with the result. */
    private static StubServer.Reply backToApp(String redirect, String status, String barcode, String trace) {
        String link = redirect + "?Status=" + status + "&BarCode=" + barcode + "&SabtSt=" + trace;
        return html("<meta http-equiv=\"refresh\" content=\"0; url=" + link + "\"><a id=\"return\" href=\"" + link + "\">بازگشت به برنامه</a>");
    }

    private Object payments(StubServer.Request r) throws JSONException {
        String barcode = r.body.optString("BarCod");
        long clm = r.body.optLong("Clm");
        JSONArray out = new JSONArray();
        for (JSONObject p : payments) {
            if ("0".equals(barcode) ? p.getLong("Clm") == clm : barcode.equals(p.getString("DcvhCrdBarcd"))) {
                JSONObject row = new JSONObject(p.toString());
                row.remove("Clm");
                out.put(row);
            }
        }
        return StubServer.ok(out);
    }

    // ---------------------------------------------------------------- the police site

    private static StubServer.Reply html(String body) {
        return new StubServer.Reply(200, "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\">" + JQUERY_SHIM + "</head><body dir=\"rtl\">" + body + "</body></html>");
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** A GET gives the inquiry form; the form's POST gives the result page, or on a wrong captcha sends the browser back to the form, which then says so. */
    private Object policeSite(StubServer.Request r) throws Exception {
        if (r.raw.trim().isEmpty()) return inquiryForm(String.valueOf(r.query).endsWith(WRONG_CAPTCHA_QUERY) ? WRONG_CAPTCHA : "");
        Map<String, String> fields = form(r.raw.trim());
        String expected = captchas.remove(String.valueOf(fields.get("capid")));
        if (expected == null || !expected.equals(fields.get("capcha")))
            return new StubServer.Reply(303, "text/plain", "/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2371666" + WRONG_CAPTCHA_QUERY);
        JSONObject record = fines.get(String.valueOf(fields.get("hashtraghami")));
        List<JSONObject> unpaid = record == null ? new ArrayList<>() : unpaid(record);
        StringBuilder page = new StringBuilder();
        if (unpaid.isEmpty()) {
            page.append("<span id=\"p5\">").append(NO_DATA).append("</span><span id=\"p4\">").append(NO_DATA)
                    .append("</span><span id=\"p3\">").append(NO_DATA).append("</span><span id=\"jam\">0</span><span id=\"SpnSumPrices\">0</span>")
                    .append("<table id=\"t1\"><tbody></tbody></table>");
            return html(page.toString());
        }
        page.append("<span id=\"p5\">").append(record.getString("AlphabetPelak")).append(record.getString("TwoNumPelak"))
                .append("</span><span id=\"p4\">").append(record.getString("ThreeNumPelak"))
                .append("</span><span id=\"p3\">").append(record.getString("RegionPelak"))
                .append("</span><span id=\"jam\">").append(unpaid.size())
                .append("</span><span id=\"SpnSumPrices\">").append(sum(unpaid)).append("</span>")
                .append("<table id=\"t1\"><tbody><tr><th>نوع</th><th>شرح</th><th>مبلغ</th></tr>");
        String plate = plateNumber(record);
        for (JSONObject d : unpaid) {
            page.append("<tr>");
            for (String value : new String[]{d.getString("Delivery"), d.getString("Type"), d.getString("Code"), d.getString("Amount"),
                    d.getString("Location"), d.getString("City"), d.getString("DateTime"), d.getString("Serial"),
                    record.getString("barcode"), plate, d.getString("PaymentID"), d.getString("BillID")})
                page.append("<td><span class=\"c").append(CELL_MARK).append("\">").append(value).append("</span></td>");
            page.append("</tr>");
        }
        page.append("</tbody></table>");
        return html(page.toString());
    }

    private StubServer.Reply inquiryForm(String message) throws UnsupportedEncodingException {
        String id = String.valueOf(nextId.incrementAndGet());
        String text = String.valueOf(10000 + RANDOM.nextInt(90000));
        captchas.put(id, text);
        String action = "/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2542";
        return html("<p>آخرین بروزرسانی: <span style=\"COLOR: blue\">"
                + new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date()) + "</span></p>"
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"capid\" value=\"" + URLEncoder.encode(id, "UTF-8") + "\">"
                + "<input name=\"hashtraghami\"> <img id=\"capimg\" alt=\"" + text + "\" src=\"" + CAPTCHA_PNG + "\">"
                + "<input name=\"capcha\"> <input type=\"submit\" id=\"submit\" value=\"استعلام\"></form>"
                + "<div id=\"PrintArea\">" + message + "</div>");
    }
}
