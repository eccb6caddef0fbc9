/*
 * AgentSearchRoutes: the agent searches of the Google-Maps screens, answered from the seed agents
 * (stubs/server/seed.json "agents": agentType 1 service agents, 2 shops; deleted rows, RecordType
 * "D", left out):
 *   /Scus/GetScuss   (the turn agent selector) the agents and shops filtered by code (Scus), a
 *                    part of the name (Nam), province (Prov) and city (City), each given as a code
 *                    or a name; an empty filter takes all. Each row: Type (1 agent, 2 shop), Lat,
 *                    Lng and Extra (the record).
 *   /agents/GetAllAgentsWithGoogleSearchV2   (the agents and shops map) the service agents
 *   /agents/GetAllShopsWithGoogleSearchV1    the shops
 *                    whose name, address or code holds Text and that lie within Radius metres of
 *                    Lat/Lng (all sent as text); each as {Type 0 (an agent of the map), Lat, Lng,
 *                    Extra {AgentId, AgentName, TellNumber, CityCode, ProvinceCode, CityName,
 *                    ProvinceName, Lat, Lon, Address, ServiceScore, LongShift}}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class AgentSearchRoutes {

    private final JSONArray agents;

    private AgentSearchRoutes(JSONArray agents) {
        this.agents = agents;
    }

    static void register(StubServer server) {
        JSONArray agents;
        try {
            agents = StubServer.seed(StubServer.SEED_FILE).getJSONArray("agents");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + StubServer.SEED_FILE + ": " + e, e);
        }
        AgentSearchRoutes routes = new AgentSearchRoutes(agents);
        server.route("/Scus/GetScuss", routes::search);
        server.route("/agents/GetAllAgentsWithGoogleSearchV2", r -> routes.search(r, 1));
        server.route("/agents/GetAllShopsWithGoogleSearchV1", r -> routes.search(r, 2));
    }

    private static boolean matches(String filter, String code, String name) {
        filter = filter.trim();
        return filter.isEmpty() || filter.equals(code) || filter.equals(name);
    }

    private Object search(StubServer.Request r) throws JSONException {
        String name = r.body.optString("Nam").trim();
        JSONArray out = new JSONArray();
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            if ("D".equals(a.optString("RecordType")) || !matches(r.body.optString("Scus"), a.optString("ScusCus"), null)
                    || !a.optString("Nam").contains(name)
                    || !matches(r.body.optString("Prov"), a.optString("PeAttCdProv"), a.optString("PeAttNameProv"))
                    || !matches(r.body.optString("City"), a.optString("PeAttCdCit"), a.optString("PeAttNameCit")))
                continue;
            JSONObject extra = new JSONObject(a.toString());
            extra.remove("_changed");
            out.put(new JSONObject().put("Type", a.optInt("agentType")).put("Lat", a.optString("ScusLat"))
                    .put("Lng", a.optString("ScusLon")).put("Extra", extra));
        }
        return StubServer.ok(out);
    }

    private Object search(StubServer.Request r, int agentType) throws JSONException {
        String text = r.body.optString("Text").trim();
        double lat;
        double lng;
        double radius;
        try {
            lat = Double.parseDouble(r.body.optString("Lat"));
            lng = Double.parseDouble(r.body.optString("Lng"));
            radius = Double.parseDouble(r.body.optString("Radius"));
        } catch (NumberFormatException e) {
            return StubServer.fail("موقعیت نامعتبر است.", new JSONArray());
        }
        if (text.isEmpty())
            return StubServer.fail("عبارت جستجو خالی است.", new JSONArray());
        JSONArray found = new JSONArray();
        for (int i = 0; i < agents.length(); i++) {
            JSONObject row = agents.getJSONObject(i);
            if (row.optInt("agentType") != agentType || "D".equalsIgnoreCase(row.optString("RecordType")))
                continue;
            if (!row.optString("Nam").contains(text) && !row.optString("ScusAdr").contains(text)
                    && !row.optString("ScusCus").equals(text))
                continue;
            double rowLat = row.getDouble("ScusLat");
            double rowLng = row.getDouble("ScusLon");
            if (meters(lat, lng, rowLat, rowLng) > radius)
                continue;
            JSONObject extra = new JSONObject()
                    .put("AgentId", row.optString("ScusCus"))
                    .put("AgentName", row.optString("Nam"))
                    .put("TellNumber", row.optString("ScusCod-Phn"))
                    .put("CityCode", row.optString("PeAttCdCit"))
                    .put("ProvinceCode", row.optString("PeAttCdProv"))
                    .put("CityName", row.optString("PeAttNameCit"))
                    .put("ProvinceName", row.optString("PeAttNameProv"))
                    .put("Lat", String.valueOf(rowLat))
                    .put("Lon", String.valueOf(rowLng))
                    .put("Address", row.optString("ScusAdr"))
                    .put("ServiceScore", row.optString("SrvDgrDesc"))
                    .put("LongShift", row.optString("DinfLongshift"));
            found.put(new JSONObject().put("Type", 0).put("Lat", String.valueOf(rowLat))
                    .put("Lng", String.valueOf(rowLng)).put("Extra", extra));
        }
        return StubServer.ok(found);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
