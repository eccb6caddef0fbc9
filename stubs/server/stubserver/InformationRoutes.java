/*
 * InformationRoutes: the card-mobile SOAP service's information operations (WebService's URL6,
 * namespace http://app_ws_dev/CardMobileWS.wsdl), from the seed file seed-information.json:
 *   fncSetSpclPln()                               the special plan: its code (col3), name (col1) and
 *                                                 page address (col2, a page this server serves)
 *   fncGetScuss(pScusCod, pScusNam, pProv, pCity)  the service agents, filtered by code (0 = any),
 *                                                 a part of the name, province and city ("" = any)
 *   fncGetShop(same)                              the part dealers, likewise
 * The lists are records GlobalRecTypeUser with col5 lat first, then col1 code, col2 name, col3 city
 * id, col4 province id, col6 lon, col7 city, col8 province, col9 address, col10 phone; an unknown
 * position is nil. Each call's parameters are kept (calls(operation)).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InformationRoutes {

    public static final String SEED_FILE = "stubs/server/seed-information.json";

    private static final Map<StubServer, InformationRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    private final JSONObject seed;
    private final Map<String, List<Map<String, String>>> calls = new ConcurrentHashMap<>();

    private InformationRoutes(StubServer server, JSONObject seed) {
        this.server = server;
        this.seed = seed;
    }

    static void register(StubServer server) {
        JSONObject seed;
        try {
            seed = StubServer.seed(SEED_FILE);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + Paths.get(SEED_FILE).toAbsolutePath() + ": " + e, e);
        }
        InformationRoutes part = new InformationRoutes(server, seed);
        PARTS.put(server, part);
        String path = CardMobileRoutes.PATH;
        Soap.operation(server, path, "fncSetSpclPln", p -> part.specialPlan(p));
        Soap.operation(server, path, "fncGetScuss", p -> part.list("fncGetScuss", "agents", p));
        Soap.operation(server, path, "fncGetShop", p -> part.list("fncGetShop", "shops", p));
        try {
            JSONObject plan = seed.getJSONObject("plan");
            server.route(plan.getString("path"), r -> part.planPage());
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed " + SEED_FILE + ": " + e, e);
        }
    }

    /** This part of a running server. */
    public static InformationRoutes of(StubServer server) {
        return PARTS.get(server);
    }

    /** The parameters of each call of this operation received so far, oldest first. */
    public List<Map<String, String>> calls(String operation) {
        return calls.computeIfAbsent(operation, k -> new CopyOnWriteArrayList<>());
    }

    private StubServer.Reply specialPlan(Map<String, String> p) throws JSONException {
        calls("fncSetSpclPln").add(p);
        JSONObject plan = seed.getJSONObject("plan");
        return Soap.response(CardMobileRoutes.NS, "fncSetSpclPln", "<ns0:result><GlobalRecTypeUser>"
                + "<col3>" + Soap.escape(plan.getString("code")) + "</col3>"
                + "<col1>" + Soap.escape(plan.getString("name")) + "</col1>"
                + "<col2>" + Soap.escape(server.url() + plan.getString("path")) + "</col2>"
                + "</GlobalRecTypeUser></ns0:result>");
    }

    /** The plan's page. */
    private StubServer.Reply planPage() throws JSONException {
        JSONObject plan = seed.getJSONObject("plan");
        String name = Soap.escape(plan.getString("name"));
        return new StubServer.Reply(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                + name + "</title></head><body><h1>" + name + "</h1><p>" + Soap.escape(plan.getString("text"))
                + "</p></body></html>");
    }

    private StubServer.Reply list(String op, String list, Map<String, String> p) throws JSONException {
        calls(op).add(p);
        String rawCode = text(p.get("pScusCod"));
        BigDecimal code;
        try {
            code = new BigDecimal(rawCode.isEmpty() ? "0" : rawCode);
        } catch (NumberFormatException e) {
            return CardMobileRoutes.fault(op, "کد نامعتبر است.");
        }
        String name = text(p.get("pScusNam"));
        String province = text(p.get("pProv"));
        String city = text(p.get("pCity"));
        JSONArray all = seed.getJSONArray(list);
        List<JSONObject> matches = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (code.signum() != 0 && new BigDecimal(row.getString("code")).compareTo(code) != 0) continue;
            if (!name.isEmpty() && !row.getString("name").contains(name)) continue;
            if (!province.isEmpty() && !row.getString("provinceCode").equals(province)) continue;
            if (!city.isEmpty() && !row.getString("cityCode").equals(city)) continue;
            matches.add(row);
        }
        StringBuilder rows = new StringBuilder();
        for (JSONObject row : matches) {
            rows.append("<GlobalRecTypeUser>").append(col("col5", row, "lat"));
            String[] keys = {null, "code", "name", "cityCode", "provinceCode", null, "lon", "cityName",
                    "provinceName", "address", "tel"};
            for (int c = 1; c < keys.length; c++) {
                if (keys[c] != null) rows.append(col("col" + c, row, keys[c]));
            }
            rows.append("</GlobalRecTypeUser>");
        }
        return Soap.response(CardMobileRoutes.NS, op, "<ns0:result>" + rows + "</ns0:result>");
    }

    private static String col(String col, JSONObject row, String key) throws JSONException {
        return row.isNull(key) ? "<" + col + " xsi:nil=\"true\"/>"
                : "<" + col + ">" + Soap.escape(row.getString(key)) + "</" + col + ">";
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
