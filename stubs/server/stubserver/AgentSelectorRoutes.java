/*
 * AgentSelectorRoutes: the stub server's agent search for the Google-Maps turn-agent map
 * (AgentSelectorActivity), answered from the seed agents (stubs/server/seed.json "agents"):
 *   /Scus/GetScuss   the agents and shops that are not deleted, filtered by code (Scus), a part of
 *                    the name (Nam), province (Prov) and city (City), each given as a code or a
 *                    name; an empty filter takes all. Each row: Type (1 agent, 2 shop), Lat, Lng and
 *                    Extra (the record).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class AgentSelectorRoutes {

    private final JSONArray agents;

    private AgentSelectorRoutes(JSONArray agents) {
        this.agents = agents;
    }

    static void register(StubServer server) {
        JSONArray agents;
        try {
            agents = StubServer.seed(StubServer.SEED_FILE).getJSONArray("agents");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + StubServer.SEED_FILE + ": " + e, e);
        }
        server.route("/Scus/GetScuss", new AgentSelectorRoutes(agents)::search);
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
}
