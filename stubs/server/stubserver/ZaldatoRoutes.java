/*
 * ZaldatoRoutes: the road-side help gateway of the older generation (zaldato/WebService/
 * WebServiceClient's MobileGateway, namespace http://proxy.zaldato.com, and the follow-up service's
 * own MobileGateway path, namespace http://proxy.example) and the card-mobile fncValidateChs2.
 * Every gateway operation takes one argument, arg0, a JSON text, and answers a JSON text in
 * <return>; "status" "0" is success, other codes as the app's StatusErrors (indexed status + 1).
 *   register        a vehicle the card service knows (VIN and motor), with name, mobile, plate and
 *                   app version: a registerId (status 6 and the same ids for a VIN registered before)
 *   nearAgents      the rescue cars within nearKm of a point
 *   requestZaldato  opens a request for a registration (12 while another is open)
 *   peygiri         the request's state; each follow-up finds it one step on: under review (0),
 *                   reviewed with a tracking code (1), the nearest rescuer sent (2), finished (4/2,
 *                   which writes its invoice)
 *   getAgentLoc     a rescuer's place; one on its way comes halfway nearer at each call
 *   savabeghZaldato the registration's finished requests of a year (invoice number, end time)
 *   soratHesab      an invoice: the parts and labour of the request's problems, travel by distance,
 *                   9% tax; warranty pays the parts, a gold card (khedmat 2) the travel
 *   fncValidateChs2 (card-mobile) "VIN or its last 8|motor|name|VIN", a fault for an unknown VIN
 * Seed: stubs/server/seed-zaldato.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class ZaldatoRoutes {

    public static final String SEED_FILE = "stubs/server/seed-zaldato.json";
    public static final String PATH = "/Service/MobileGateway";
    public static final String NS = "http://proxy.zaldato.com";
    public static final String FOLLOW_UP_PATH = "/Zaldato/MobileGateway";
    public static final String FOLLOW_UP_NS = "http://proxy.example";
    private static final Map<StubServer, ZaldatoRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** What the gateway keeps of a request. */
    private static final class Request {
        final String id;
        final JSONObject received;
        final String registerId;
        int step;
        String trackingCode;
        JSONObject rescuer;
        String dastorKar;
        Date finished;
        JSONObject invoice;

        Request(String id, JSONObject received, String registerId) {
            this.id = id;
            this.received = received;
            this.registerId = registerId;
        }
    }

    private final JSONObject seed;
    private final Map<String, JSONObject> registrations = new LinkedHashMap<>(); // registerId -> as received + ids
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final Map<String, double[]> places = new LinkedHashMap<>();          // rescuer id -> lat, lon
    private int lastId = 7000;

    private ZaldatoRoutes(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray rescuers = seed.getJSONArray("rescuers");
        for (int i = 0; i < rescuers.length(); i++) {
            JSONObject r = rescuers.getJSONObject(i);
            places.put(r.getString("id"), new double[] {r.getDouble("latitude"), r.getDouble("longitude")});
        }
    }

    static void register(StubServer server) {
        ZaldatoRoutes part;
        try {
            part = new ZaldatoRoutes(StubServer.seed(SEED_FILE));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed " + SEED_FILE + ": " + e.getMessage(), e);
        }
        PARTS.put(server, part);
        gateway(server, PATH, NS, "register", part::registerVehicle);
        gateway(server, PATH, NS, "nearAgents", part::nearAgents);
        gateway(server, PATH, NS, "requestZaldato", part::requestZaldato);
        gateway(server, PATH, NS, "getAgentLoc", part::agentLoc);
        gateway(server, PATH, NS, "savabeghZaldato", part::savabegh);
        gateway(server, PATH, NS, "soratHesab", part::soratHesab);
        gateway(server, FOLLOW_UP_PATH, FOLLOW_UP_NS, "peygiri", part::peygiri);
        Soap.operation(server, CardMobileRoutes.PATH, "fncValidateChs2", part::validateChs2);
    }

    /** This part of a running server. */
    public static ZaldatoRoutes of(StubServer server) {
        return PARTS.get(server);
    }

    /** A registration as the app sent it, with registerId and moshtarakId; or null. */
    public synchronized JSONObject registration(String registerId) {
        return registrations.get(registerId);
    }

    /** A request as the app sent it; or null. */
    public synchronized JSONObject request(String requestId) {
        Request r = requests.get(requestId);
        return r == null ? null : r.received;
    }

    private interface Answer {
        JSONObject answer(JSONObject in) throws Exception;
    }

    /** An operation whose arg0 is a JSON text and whose reply is a JSON text in <return>. */
    private static void gateway(StubServer server, String path, String ns, String op, Answer answer) {
        Soap.operation(server, path, op, p -> {
            JSONObject out;
            try {
                out = answer.answer(new JSONObject(p.get("arg0")));
            } catch (JSONException | NumberFormatException | NullPointerException e) {
                out = new JSONObject().put("status", "1");
            }
            return Soap.response(ns, op, "<return>" + Soap.escape(out.toString()) + "</return>");
        });
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private synchronized JSONObject registerVehicle(JSONObject in) throws JSONException {
        for (String key : new String[] {"shomareshasi", "shomaremotor", "mobile", "firstname", "lastname", "pelak"}) {
            if (in.optString(key).isEmpty()) return status("1");
        }
        if (!newEnough(in.optString("VersionApp"), seed.getString("minVersionApp"))) return status("7");
        if (!in.getString("mobile").matches("09\\d{9}")) return status("4");
        String vin = in.getString("shomareshasi");
        JSONObject vehicle = seed.getJSONObject("vehicles").optJSONObject(vin);
        if (vehicle == null || !vehicle.getString("motor").equals(in.getString("shomaremotor"))) return status("3");
        String status = "0";
        JSONObject row = null;
        for (JSONObject r : registrations.values()) {
            if (r.getString("shomareshasi").equals(vin)) row = r;
        }
        if (row != null) {
            status = "6";
            registrations.remove(row.getString("registerId"));
        }
        String registerId = row != null ? row.getString("registerId") : String.valueOf(++lastId);
        row = new JSONObject(in.toString()).put("registerId", registerId).put("moshtarakId", "M" + registerId);
        registrations.put(registerId, row);
        return status(status).put("registerId", registerId).put("moshtarakId", row.getString("moshtarakId"))
                .put("khedmat", vehicle.getString("khedmat"));
    }

    /** True when version (e.g. "1.3.4 GP") is at least least ("1.0"), part by part. */
    private static boolean newEnough(String version, String least) {
        String[] v = version.replaceAll("[^0-9.].*", "").split("\\.");
        String[] l = least.split("\\.");
        for (int i = 0; i < l.length; i++) {
            int a = i < v.length && !v[i].isEmpty() ? Integer.parseInt(v[i]) : 0;
            int b = Integer.parseInt(l[i]);
            if (a != b) return a > b;
        }
        return !version.isEmpty();
    }

    private synchronized JSONObject nearAgents(JSONObject in) throws JSONException {
        JSONObject location = in.getJSONObject("location");
        double lat = location.getDouble("lat");
        double lon = location.getDouble("lon");
        JSONArray list = new JSONArray();
        for (double[] place : places.values()) {
            if (km(lat, lon, place[0], place[1]) <= seed.getDouble("nearKm")) {
                list.put(new JSONObject().put("latitude", String.valueOf(place[0])).put("longitude", String.valueOf(place[1])));
            }
        }
        return status("0").put("agentList", list);
    }

    private synchronized JSONObject requestZaldato(JSONObject in) throws JSONException {
        String registerId = in.optString("RegisterID");
        if (!registrations.containsKey(registerId)) return status("2").put("requestId", "");
        for (Request r : requests.values()) {
            if (r.registerId.equals(registerId) && r.finished == null) return status("12").put("requestId", "");
        }
        Double.parseDouble(in.getString("X"));
        Double.parseDouble(in.getString("Y"));
        if (!in.optString("Kilometer").matches("\\d+")) return status("-1").put("requestId", "");
        String id = String.valueOf(++lastId);
        requests.put(id, new Request(id, in, registerId));
        return status("0").put("requestId", id);
    }

    private synchronized JSONObject peygiri(JSONObject in) throws JSONException {
        Request r = requests.get(String.valueOf(in.optInt("RequestID")));
        JSONObject out = status("0");
        for (String key : new String[] {"vazeeiat", "vazeatZaldato", "eventInfo", "emdadgarId", "zaldatoId",
                "emdadgarPelak", "emdadgarMobile", "emdadgarName"}) {
            out.put(key, "");
        }
        if (r == null || !r.registerId.equals(in.optString("RegisterID"))) return out.put("status", "-1");
        if (r.trackingCode == null) r.trackingCode = String.valueOf(50000 + Integer.parseInt(r.id));
        if (r.step == 2 && r.rescuer == null) dispatch(r);
        if (r.step == 3 && r.finished == null) finish(r);
        out.put("eventInfo", "امداد خودرو-" + r.trackingCode);
        out.put("vazeeiat", new String[] {"0", "1", "2", "4"}[r.step]);
        out.put("vazeatZaldato", new String[] {"0", "0", "1", "2"}[r.step]);
        if (r.rescuer != null) {
            out.put("emdadgarId", r.rescuer.getString("id")).put("emdadgarName", r.rescuer.getString("name"))
                    .put("emdadgarPelak", r.rescuer.getString("pelak")).put("emdadgarMobile", r.rescuer.getString("mobile"))
                    .put("zaldatoId", r.dastorKar);
        }
        if (r.step < 3) r.step++;
        return out;
    }

    /** Sends the rescuer nearest to the request. */
    private void dispatch(Request r) throws JSONException {
        double lat = Double.parseDouble(r.received.getString("X"));
        double lon = Double.parseDouble(r.received.getString("Y"));
        JSONArray rescuers = seed.getJSONArray("rescuers");
        for (int i = 0; i < rescuers.length(); i++) {
            JSONObject c = rescuers.getJSONObject(i);
            if (r.rescuer == null || distance(c, lat, lon) < distance(r.rescuer, lat, lon)) r.rescuer = c;
        }
        r.dastorKar = String.valueOf(90000 + Integer.parseInt(r.id));
    }

    private double distance(JSONObject rescuer, double lat, double lon) throws JSONException {
        double[] place = places.get(rescuer.getString("id"));
        return km(place[0], place[1], lat, lon);
    }

    /** Ends the request and writes its invoice. */
    private void finish(Request r) throws JSONException {
        r.finished = new Date();
        JSONObject vehicle = seed.getJSONObject("vehicles").getJSONObject(registrations.get(r.registerId).getString("shomareshasi"));
        JSONArray qate = new JSONArray();
        JSONArray ojrat = new JSONArray();
        long parts = 0;
        long labour = 0;
        for (String id : r.received.optString("Irad").split(",")) {
            JSONObject costs = seed.getJSONObject("irad").optJSONObject(id);
            if (costs == null) continue;
            JSONArray q = costs.getJSONArray("qate");
            for (int i = 0; i < q.length(); i++) {
                JSONObject part = q.getJSONObject(i);
                long line = part.getLong("mablagh") * part.getLong("tedad");
                parts += line;
                qate.put(new JSONObject(part.toString()).put("mablagh", String.valueOf(line)).put("tedad", String.valueOf(part.getLong("tedad"))));
            }
            JSONArray o = costs.getJSONArray("ojrat");
            for (int i = 0; i < o.length(); i++) {
                labour += o.getJSONObject(i).getLong("mablagh");
                ojrat.put(new JSONObject(o.getJSONObject(i).toString()).put("mablagh", String.valueOf(o.getJSONObject(i).getLong("mablagh"))));
            }
        }
        JSONObject travel = seed.getJSONObject("travel");
        double way = distance(r.rescuer, Double.parseDouble(r.received.getString("X")), Double.parseDouble(r.received.getString("Y")));
        long trip = Math.max(travel.getLong("least"), Math.round(way * travel.getLong("perKm") / 1000) * 1000);
        long tax = Math.round((parts + labour + trip) * 0.09 / 1000) * 1000;
        long total = parts + labour + trip + tax;
        long warranty = vehicle.getBoolean("warranty") ? parts : 0;
        long card = vehicle.getString("khedmat").startsWith("2-") ? trip : 0;
        r.invoice = status("0").put("dastorKar", r.dastorKar).put("kilometer", r.received.getString("Kilometer"))
                .put("zamanPayan", time(r.finished)).put("qate", qate).put("ojrat", ojrat)
                .put("jamMablaghQate", String.valueOf(parts)).put("jamMablaghOjrat", String.valueOf(labour))
                .put("jamMablaghAyabZahab", String.valueOf(trip)).put("maliatArzeshAfzoode", String.valueOf(tax))
                .put("jamMablaghKol", String.valueOf(total)).put("jamMablaghGaranti", String.valueOf(warranty))
                .put("jamMablaghKartTalaee", String.valueOf(card)).put("jamMablaghSherkat", String.valueOf(warranty + card))
                .put("jamMablaghMoshtari", String.valueOf(total - warranty - card));
    }

    private synchronized JSONObject agentLoc(JSONObject in) throws JSONException {
        String id = in.optString("emdadgarId");
        double[] place = places.get(id);
        if (place == null) return status("-1");
        for (Request r : requests.values()) {
            if (r.rescuer != null && r.finished == null && r.rescuer.getString("id").equals(id)) {
                place[0] = (place[0] + Double.parseDouble(r.received.getString("X"))) / 2;
                place[1] = (place[1] + Double.parseDouble(r.received.getString("Y"))) / 2;
            }
        }
        return status("0").put("agent", new JSONObject().put("latitude", String.valueOf(place[0]))
                .put("longitude", String.valueOf(place[1])));
    }

    private synchronized JSONObject savabegh(JSONObject in) throws JSONException {
        String registerId = in.optString("registerId");
        if (!registrations.containsKey(registerId)) return status("2").put("savabegh", new JSONArray());
        JSONArray list = new JSONArray();
        for (Request r : requests.values()) {
            if (r.registerId.equals(registerId) && r.finished != null
                    && new SimpleDateFormat("yyyy", Locale.ENGLISH).format(r.finished).equals(String.valueOf(in.getInt("sal")))) {
                list.put(new JSONObject().put("timeOff", time(r.finished)).put("dastorKar", r.dastorKar));
            }
        }
        return status("0").put("savabegh", list);
    }

    private synchronized JSONObject soratHesab(JSONObject in) throws JSONException {
        String dastorKar = String.valueOf(in.getInt("dastorKar"));
        for (Request r : requests.values()) {
            if (dastorKar.equals(r.dastorKar) && r.invoice != null) return r.invoice;
        }
        return status("-1");
    }

    private StubServer.Reply validateChs2(Map<String, String> p) throws JSONException {
        String input = p.get("pInput") == null ? "" : p.get("pInput").trim().toUpperCase(Locale.ENGLISH);
        JSONObject vehicles = seed.getJSONObject("vehicles");
        for (Iterator<String> vins = vehicles.keys(); vins.hasNext(); ) {
            String vin = vins.next();
            if (input.length() >= 8 && (vin.equals(input) || (input.length() == 8 && vin.endsWith(input)))) {
                JSONObject v = vehicles.getJSONObject(vin);
                return Soap.result(CardMobileRoutes.NS, "fncValidateChs2",
                        input + "|" + v.getString("motor") + "|" + v.getString("name") + "|" + vin);
            }
        }
        return CardMobileRoutes.fault("fncValidateChs2", "شماره شاسی در سامانه یافت نشد.");
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(date);
    }

    /** Distance in km between two points (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
