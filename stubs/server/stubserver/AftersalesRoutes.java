/*
 * AftersalesRoutes: the older generation's card home, card registration, appointments, bill reports
 * and part checks (webservice/WebService.java), from the cards, turns, bills and parts it keeps
 * (seed: stubs/server/seed-aftersales.json).
 *
 * CRM SOAP services (path /CRM/services/<Service>):
 *   doCardValidate(arg0 pan, arg1 pin)   "true@<type>@<vin>@<motor>@..." for the card's PIN, "false" for
 *                                        another PIN, "invalid" for an unknown card
 *   doChangePassMobile(arg0 pan)         a new 4-digit PIN (kept; the old one stops working)
 *   doRegister(arg0 pan, arg1 mobile, arg2 imei, arg3..arg7 device)  binds the device to the card
 *   getCardHistory(arg0 pan)             the card's transactions, one ';'-joined record each
 *   getBarcodeQate(arg0 vin)             the devices fitted to the vehicle, one record each
 * Card-mobile operations (CardMobileRoutes.PATH):
 *   fncGetTurnFree(String_1..4 vin, date, state, city)  agents of the city with free shifts that day
 *   fncInsertHeadTurn(...)               books a shift; the tracking number
 *   fncGetUserTurn(pGchsChs vin)         the vehicle's turns (status 1 booked, 2 cancelled)
 *   prcCancelTurn(pDturTur serial)       cancels a booked turn
 *   fncBillReportUrlList(pScus, pChs)    the vehicle's bills at the agent (col1 date, col2 code)
 *   fncBillReportUrl(pScus, pCardNo, pChs)  the URL of the bill's PDF, served from this server
 *   fncGoodsOriginality(pMob, pMsg)      whether the part serial is genuine (kept in checks())
 * Pages (the WebViews' catalogue site, path /ords/f): p=200:7:::::P7_GCHSS:<vin> the part prices of
 * the vehicle's model; p=200:3 the labour prices.
 * Faults of the card-mobile operations carry the form "code@user text@operation".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AftersalesRoutes {

    public static final String SEED_FILE = "stubs/server/seed-aftersales.json";
    public static final String CRM = "/CRM/services/";
    static final String NS_VALIDATE = "http://vcps.card.server.ws.vendor.example/";
    static final String NS_PASS = "http://ccps.card.server.ws.vendor.example/";
    static final String NS_MOBILE = "http://mobile.server.ws.vendor.example/";
    static final String NS_HISTORY = "http://history.card.server.ws.vendor.example/";
    static final String NS_BARCODE = "http://barcode.qate.server.ws.vendor.example/";
    static final String NS = CardMobileRoutes.NS;
    static final String HTML = "text/html; charset=utf-8";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<StubServer, AftersalesRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** A booked turn. */
    public static final class Turn {
        public final int serial;
        public final String vin, agent, date, shift, time;
        public final Map<String, String> form;   // the call's parameters as sent
        public volatile String status = "1";     // 1 booked, 2 cancelled

        Turn(int serial, String vin, String agent, String date, String shift, String time, Map<String, String> form) {
            this.serial = serial;
            this.vin = vin;
            this.agent = agent;
            this.date = date;
            this.shift = shift;
            this.time = time;
            this.form = form;
        }
    }

    private final StubServer server;
    private final JSONObject seed;
    private final Map<String, String> pins = new ConcurrentHashMap<>();                 // pan -> PIN
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>(); // pan -> doRegister
    private final Map<String, List<String[]>> history = new ConcurrentHashMap<>();      // pan -> rows
    private final List<Turn> turns = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextSerial = new AtomicInteger(50001);
    private final List<String[]> checks = new CopyOnWriteArrayList<>();                 // {mobile, serial}

    private AftersalesRoutes(StubServer server, JSONObject seed) throws JSONException {
        this.server = server;
        this.seed = seed;
        JSONArray cards = seed.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            pins.put(cards.getJSONObject(i).getString("pan"), cards.getJSONObject(i).getString("pin"));
        }
        JSONObject rows = seed.getJSONObject("history");
        for (java.util.Iterator<String> pans = rows.keys(); pans.hasNext(); ) {
            String pan = pans.next();
            JSONArray list = rows.getJSONArray(pan);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                addHistory(pan, r.getString("type"), r.getString("date"), r.getString("result"), r.getString("agent"));
            }
        }
    }

    static void register(StubServer server) {
        AftersalesRoutes part;
        try {
            part = new AftersalesRoutes(server, StubServer.seed(SEED_FILE));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_FILE + ": " + e.getMessage(), e);
        }
        PARTS.put(server, part);
        Soap.operation(server, CRM + "CardValidateServices", "doCardValidate", part::cardValidate);
        Soap.operation(server, CRM + "ChangeCardPassServices", "doChangePassMobile", part::changePass);
        Soap.operation(server, CRM + "MobileService", "doRegister", part::registerDevice);
        Soap.operation(server, CRM + "CardHistoryServices", "getCardHistory", part::cardHistory);
        Soap.operation(server, CRM + "BarcodeQateServices", "getBarcodeQate", part::barcodes);
        String path = CardMobileRoutes.PATH;
        Soap.operation(server, path, "fncGetTurnFree", part::turnFree);
        Soap.operation(server, path, "fncInsertHeadTurn", part::insertTurn);
        Soap.operation(server, path, "fncGetUserTurn", part::userTurns);
        Soap.operation(server, path, "prcCancelTurn", part::cancelTurn);
        Soap.operation(server, path, "fncBillReportUrlList", part::billList);
        Soap.operation(server, path, "fncBillReportUrl", part::billUrl);
        Soap.operation(server, path, "fncGoodsOriginality", part::originality);
        server.route("/ords/f", part::page);
    }

    /** This part of a running server. */
    public static AftersalesRoutes of(StubServer server) {
        return PARTS.get(server);
    }

    /** The card's PIN now. */
    public String pin(String pan) {
        return pins.get(pan);
    }

    /** What doRegister bound to the card (arg1 mobile, arg2 imei, ...), or null. */
    public Map<String, String> device(String pan) {
        return devices.get(pan);
    }

    /** The turns booked for this VIN, oldest first. */
    public List<Turn> turns(String vin) {
        List<Turn> out = new ArrayList<>();
        for (Turn t : turns) if (t.vin.equals(vin)) out.add(t);
        return out;
    }

    /** The originality checks asked for so far: {mobile, serial}, oldest first. */
    public List<String[]> checks() {
        return checks;
    }

    // ---------------------------------------------------------------- CRM card services

    private JSONObject card(String pan) throws JSONException {
        JSONArray cards = seed.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("pan").equals(pan)) return cards.getJSONObject(i);
        }
        return null;
    }

    private StubServer.Reply cardValidate(Map<String, String> p) throws JSONException {
        JSONObject card = card(p.get("arg0"));
        String reply;
        if (card == null) {
            reply = "invalid card";
        } else if (!pins.get(card.getString("pan")).equals(p.get("arg1"))) {
            reply = "false";
        } else {
            String type = card.getString("type");
            reply = "true@" + type + "@" + card.getString("vin") + "@" + card.getString("motor") + "@"
                    + ("7777771".equals(type)
                    ? card.getString("label") + "@" + card.getString("car") + "@" + card.getString("from") + "@" + card.getString("to")
                    : card.getString("car") + "@" + card.getString("from") + "@" + card.getString("to") + "@" + card.getString("km"));
        }
        return Soap.response(NS_VALIDATE, "doCardValidate", "<return>" + Soap.escape(reply) + "</return>");
    }

    private StubServer.Reply changePass(Map<String, String> p) throws JSONException {
        String pan = p.get("arg0");
        if (card(pan) == null) return Soap.fault("soap:Server", "card not found");
        String pin;
        do {
            pin = String.format(Locale.ENGLISH, "%04d", RANDOM.nextInt(10000));
        } while (pin.equals(pins.get(pan)));
        pins.put(pan, pin);
        addHistory(pan, "تغییر رمز", now(), "00", "موبایل");
        return Soap.response(NS_PASS, "doChangePassMobile", "<return>" + pin + "</return>");
    }

    private StubServer.Reply registerDevice(Map<String, String> p) throws JSONException {
        String pan = p.get("arg0");
        String mobile = p.get("arg1");
        if (card(pan) == null) return Soap.fault("soap:Server", "card not found");
        if (mobile == null || !mobile.matches("09\\d{9}")) return Soap.fault("soap:Server", "bad mobile");
        devices.put(pan, new LinkedHashMap<>(p));
        addHistory(pan, "ثبت گوشی", now(), "00", "موبایل");
        return Soap.response(NS_MOBILE, "doRegister", "<return>true</return>");
    }

    private void addHistory(String pan, String type, String dateTime, String result, String agent) {
        List<String[]> rows = history.computeIfAbsent(pan, k -> new CopyOnWriteArrayList<>());
        // The record as the service prints it: name=value fields joined by ';'.
        rows.add(new String[] {"rowId=" + (rows.size() + 1), "stan=" + (100000 + RANDOM.nextInt(900000)),
                "rrn=" + (RANDOM.nextInt(900000000) + 100000000), "amount=0", "currency=364",
                "msgTypeNm=" + type, "cPan=" + pan, "terminalId=" + (10000000 + RANDOM.nextInt(90000000)),
                "trxDateTim=" + dateTime, "trxAmount=0", "rspCode=" + result, "authCode=" + (100000 + RANDOM.nextInt(900000)),
                "agent=" + agent, "status=1"});
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new java.util.Date());
    }

    private StubServer.Reply cardHistory(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (String[] row : history.getOrDefault(p.get("arg0"), Collections.emptyList())) {
            out.append("<return>").append(Soap.escape(String.join(";", row))).append("</return>");
        }
        return Soap.response(NS_HISTORY, "getCardHistory", out.toString());
    }

    private StubServer.Reply barcodes(Map<String, String> p) throws JSONException {
        String vin = p.get("arg0");
        StringBuilder out = new StringBuilder();
        JSONObject vehicle = seed.getJSONObject("vehicles").optJSONObject(vin == null ? "" : vin);
        JSONArray list = vehicle == null ? new JSONArray() : vehicle.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            String row = "vin=" + vin + ";qateId=" + (i + 1) + ";type=QATE;srl=" + d.getString("serial")
                    + ";dvNam=" + d.getString("name");
            out.append("<return>").append(Soap.escape(row)).append("</return>");
        }
        return Soap.response(NS_BARCODE, "getBarcodeQate", out.toString());
    }

    // ---------------------------------------------------------------- card-mobile: VIN, turns

    /** The known VIN the input stands for (a full VIN, or the 8 letters a VIN ends with), or null. */
    private String vin(String input) {
        if (input == null) return null;
        String v = input.trim().toUpperCase(Locale.ENGLISH);
        for (java.util.Iterator<String> vins = seed.optJSONObject("vehicles").keys(); vins.hasNext(); ) {
            String known = vins.next();
            if (v.length() == 17 ? known.equals(v) : v.length() == 8 && known.endsWith(v)) return known;
        }
        return null;
    }

    private JSONObject agent(String code) throws JSONException {
        JSONArray agents = seed.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getString("code").equals(code)) return agents.getJSONObject(i);
        }
        return null;
    }

    private int booked(String agent, String date, String shift) {
        int n = 0;
        for (Turn t : turns) {
            if (t.agent.equals(agent) && t.date.equals(date) && "1".equals(t.status) && (shift == null || t.shift.equals(shift))) n++;
        }
        return n;
    }

    private static final String DATE = "(\\d{4})/(\\d{2})/(\\d{2})";

    private StubServer.Reply turnFree(Map<String, String> p) throws JSONException {
        String vin = vin(p.get("String_1"));
        String date = p.get("String_2");
        if (vin == null) return CardMobileRoutes.fault("fncGetTurnFree", "شماره شاسی در سامانه یافت نشد.");
        if (date == null || !date.matches(DATE)) return CardMobileRoutes.fault("fncGetTurnFree", "تاریخ نامعتبر است.");
        String day = dayName(date);
        StringBuilder out = new StringBuilder();
        JSONArray agents = seed.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            if (!a.getString("state").equals(p.get("String_3")) || !a.getString("city").equals(p.get("String_4"))) continue;
            JSONArray shift1 = a.getJSONArray("shift1");
            JSONArray shift2 = a.optJSONArray("shift2");
            int channels = a.getInt("channels");
            int free = channels * (shift2 == null ? 1 : 2) - booked(a.getString("code"), date, null);
            if (free <= 0) continue;
            Map<String, String> cols = new LinkedHashMap<>();
            cols.put("col5", a.getString("address"));
            cols.put("col1", a.getString("code"));
            cols.put("col2", a.getString("name"));
            cols.put("col3", a.getString("tel"));
            cols.put("col4", a.getString("area"));
            cols.put("col6", date);
            cols.put("col7", day);
            cols.put("col8", shift1.getString(0));
            cols.put("col9", shift1.getString(1));
            if (shift2 != null) cols.put("col10", shift2.getString(0));
            cols.put("col11", a.getString("grade"));
            cols.put("col12", String.valueOf(channels));
            cols.put("col13", String.valueOf(free));
            if (shift2 != null) cols.put("col14", shift2.getString(1));
            cols.put("col15", String.valueOf(booked(a.getString("code"), date, "1") < channels ? shift1.getString(0)
                    : shift2.getString(0)));
            out.append(record(cols));
        }
        return Soap.response(NS, "fncGetTurnFree", "<ns0:result>" + out + "</ns0:result>");
    }

    /** One record of a list reply: GlobalRecTypeUser with its columns in the given order. */
    private static String record(Map<String, String> cols) {
        StringBuilder out = new StringBuilder("<GlobalRecTypeUser>");
        for (Map.Entry<String, String> c : cols.entrySet()) {
            out.append('<').append(c.getKey()).append('>').append(Soap.escape(c.getValue()))
                    .append("</").append(c.getKey()).append('>');
        }
        return out.append("</GlobalRecTypeUser>").toString();
    }

    private StubServer.Reply insertTurn(Map<String, String> p) throws JSONException {
        String op = "fncInsertHeadTurn";
        JSONObject a = agent(p.get("BigDecimal_1"));
        String vin = vin(p.get("BigDecimal_2"));
        String date = p.get("String_5");
        if (a == null) return CardMobileRoutes.fault(op, "نمایندگی یافت نشد.");
        if (vin == null) return CardMobileRoutes.fault(op, "شماره شاسی در سامانه یافت نشد.");
        if (date == null || !date.matches(DATE) || !date.equals(p.get("BigDecimal_4"))
                || !date.substring(0, 4).equals(p.get("String_3"))) {
            return CardMobileRoutes.fault(op, "تاریخ نوبت نامعتبر است.");
        }
        if (!a.getString("state").equals(p.get("BigDecimal_17")) || !a.getString("city").equals(p.get("BigDecimal_18"))) {
            return CardMobileRoutes.fault(op, "این نمایندگی در شهر انتخاب شده نیست.");
        }
        String shift = "@shift2".equals(p.get("String_19")) ? "2" : "1";
        JSONArray times = a.optJSONArray("shift" + shift);
        if (times == null || !times.getString(0).equals(p.get("String_10"))) {
            return CardMobileRoutes.fault(op, "نوبت انتخاب شده در این نمایندگی نیست.");
        }
        for (String key : new String[] {"String_11", "String_12", "String_13", "String_14", "String_16"}) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) return CardMobileRoutes.fault(op, "اطلاعات فرم کامل نیست.");
        }
        synchronized (this) {
            for (Turn t : turns) {
                if (t.vin.equals(vin) && t.date.equals(date) && "1".equals(t.status)) {
                    return CardMobileRoutes.fault(op, "برای این خودرو در این روز نوبت گرفته شده است.");
                }
            }
            if (booked(a.getString("code"), date, shift) >= a.getInt("channels")) {
                return CardMobileRoutes.fault(op, "ظرفیت این نوبت پر شده است.");
            }
            Turn t = new Turn(nextSerial.getAndIncrement(), vin, a.getString("code"), date, shift,
                    p.get("String_10"), new LinkedHashMap<>(p));
            turns.add(t);
            return Soap.result(NS, op, String.valueOf(t.serial));
        }
    }

    private StubServer.Reply userTurns(Map<String, String> p) throws JSONException {
        String vin = vin(p.get("pGchsChs"));
        if (vin == null) return CardMobileRoutes.fault("fncGetUserTurn", "شماره شاسی در سامانه یافت نشد.");
        StringBuilder out = new StringBuilder();
        for (Turn t : turns(vin)) {
            JSONObject a = agent(t.agent);
            Map<String, String> cols = new LinkedHashMap<>();
            cols.put("col12", t.vin);   // a column the app does not read comes first
            cols.put("col1", String.valueOf(t.serial));
            cols.put("col2", String.valueOf(turns.indexOf(t) + 1));
            cols.put("col3", t.agent);
            cols.put("col4", t.date);
            cols.put("col5", a.getString("name"));
            cols.put("col6", a.getString("tel"));
            cols.put("col7", a.getString("address"));
            cols.put("col8", t.status);
            cols.put("col9", "پذیرش " + t.shift);
            cols.put("col10", t.shift);
            cols.put("col11", t.time);
            out.append(record(cols));
        }
        return Soap.response(NS, "fncGetUserTurn", "<ns0:result>" + out + "</ns0:result>");
    }

    private StubServer.Reply cancelTurn(Map<String, String> p) {
        String serial = p.get("pDturTur");
        for (Turn t : turns) {
            if (String.valueOf(t.serial).equals(serial)) {
                if (!"1".equals(t.status)) return CardMobileRoutes.fault("prcCancelTurn", "این نوبت پیش از این لغو شده است.");
                t.status = "2";
                return Soap.response(NS, "prcCancelTurn", "");
            }
        }
        return CardMobileRoutes.fault("prcCancelTurn", "نوبت یافت نشد.");
    }

    /** The Persian name of the weekday of a Jalali date yyyy/MM/dd. */
    static String dayName(String date) {
        String[] d = date.split("/");
        int[] g = jalaliToGregorian(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        DayOfWeek day = LocalDate.of(g[0], g[1], g[2]).getDayOfWeek();
        String[] names = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};
        return names[day.getValue() - 1];
    }

    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        int[] months = {31, (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0 ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > months[gm]) gd -= months[gm++];
        return new int[] {gy, gm + 1, gd};
    }

    // ---------------------------------------------------------------- card-mobile: bills, parts

    private List<JSONObject> bills(String agent, String vin) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray bills = seed.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject b = bills.getJSONObject(i);
            if (b.getString("agent").equals(agent) && b.getString("vin").equals(vin)) out.add(b);
        }
        return out;
    }

    private StubServer.Reply billList(Map<String, String> p) throws JSONException {
        String agent = p.get("pScus");
        if (agent == null || agent(agent) == null) {
            return CardMobileRoutes.fault("fncBillReportUrlList", "کد نمایندگی نامعتبر است.");
        }
        StringBuilder out = new StringBuilder();
        for (JSONObject b : bills(agent, vin(p.get("pChs")) == null ? "" : vin(p.get("pChs")))) {
            out.append("<item><col1>").append(b.getString("date")).append("</col1><col2>")
                    .append(b.getString("code")).append("</col2></item>");
        }
        return Soap.response(NS, "fncBillReportUrlList", "<ns0:result>" + out + "</ns0:result>");
    }

    private StubServer.Reply billUrl(Map<String, String> p) throws JSONException {
        String vin = vin(p.get("pChs"));
        for (JSONObject b : bills(p.get("pScus"), vin == null ? "" : vin)) {
            if (b.getString("code").equals(p.get("pCardNo"))) {
                String path = "/BillReports/" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + ".pdf";
                String pdf = pdf(b);
                server.route(path, r -> new StubServer.Reply(200, "application/pdf", pdf));
                return Soap.result(NS, "fncBillReportUrl", server.url() + path);
            }
        }
        return CardMobileRoutes.fault("fncBillReportUrl", "صورتحساب یافت نشد.");
    }

    /** The bill as a one-page PDF (ASCII text, so it travels as text). */
    static String pdf(JSONObject bill) throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add("Repair bill " + bill.getString("code"));
        lines.add("VIN " + bill.getString("vin") + "   Agent " + bill.getString("agent") + "   Date " + bill.getString("date"));
        long total = 0;
        JSONArray items = bill.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            lines.add(items.getJSONArray(i).getString(0) + ": " + items.getJSONArray(i).getLong(1) + " Rial");
            total += items.getJSONArray(i).getLong(1);
        }
        lines.add("Total: " + total + " Rial");
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("(", "[").replace(")", "]")).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString();
    }

    private StubServer.Reply originality(Map<String, String> p) throws JSONException {
        String mobile = p.get("pMob");
        String serial = p.get("pMsg");
        if (mobile == null || !mobile.matches("09\\d{9}")) {
            return CardMobileRoutes.fault("fncGoodsOriginality", "شماره موبایل نامعتبر است.");
        }
        checks.add(new String[] {mobile, serial});
        JSONArray parts = seed.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).getString("serial").equals(serial)) {
                return Soap.result(NS, "fncGoodsOriginality", "قطعه «" + parts.getJSONObject(i).getString("name")
                        + "» با شماره سریال " + serial + " اصل است.");
            }
        }
        return Soap.result(NS, "fncGoodsOriginality", "شماره سریال " + serial
                + " در سامانه ثبت نشده است؛ این قطعه اصل نیست.");
    }

    // ---------------------------------------------------------------- web pages

    private Object page(StubServer.Request r) throws JSONException {
        String app = r.query == null ? "" : r.query.replaceFirst("^p=", "");
        if (app.startsWith("200:7:")) {
            String vin = vin(app.substring(app.lastIndexOf(':') + 1));
            JSONObject vehicle = vin == null ? null : seed.getJSONObject("vehicles").getJSONObject(vin);
            JSONArray parts = vehicle == null ? new JSONArray() : seed.getJSONObject("catalogue").getJSONArray(vehicle.getString("model"));
            return new StubServer.Reply(200, HTML, table("قیمت قطعات" + (vin == null ? "" : " " + vin), parts));
        }
        if (app.equals("200:3")) {
            return new StubServer.Reply(200, HTML, table("اجرت تعمیرات", seed.getJSONArray("labour")));
        }
        return new StubServer.Reply(404, HTML, "<html><body>Not found</body></html>");
    }

    /** An HTML page with a table of the rows. */
    private static String table(String title, JSONArray rows) throws JSONException {
        StringBuilder out = new StringBuilder("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><table>");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            out.append("<tr>");
            for (int c = 0; c < row.length(); c++) out.append("<td>").append(Soap.escape(row.get(c).toString())).append("</td>");
            out.append("</tr>");
        }
        return out.append("</table></body></html>").toString();
    }
}
