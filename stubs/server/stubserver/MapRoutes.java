/*
 * MapRoutes: the stub server's map and places endpoints (the map screens, the saved places, the
 * turn map), answered from state it keeps and from stubs/server/seed-map.json:
 *   /Scus/GetMap          search: seed places (parsimapdata) and seed agents (googledata) whose
 *                         name or address holds the keyword, within radius metres of location
 *   /parsimap/areainfo    the address of a point: the nearest seed area that holds it
 *   /GetFreeAgentsV1      the turn agents for a date (TurnDate, Gregorian yyyy/MM/dd) and shift,
 *                         each with Status "0" (turns free), "2" (no turns for that shift) or "3"
 *                         (full); bookTurn() takes a turn (for the turn booking routes)
 *   /agents/GetFreeTurnV2 the same turn agents for a Date (Gregorian yyyy/MM/dd) and Shift, as
 *                         Data.list (the Google-Maps turn-agent map)
 *   /Adr/UserAdrList, /Adr/AddUserNewAdr, /Adr/UpdateUserAdr, /Adr/DeleteUserAdr
 *                         a user's (MobileNumber's) places, kept in memory
 *   /styles/street.json   the map style the map screens load
 *   /maps/api/staticmap   a map image (PNG) for the AR view's radar
 * Tests reach the kept state through MapRoutes.of(server).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class MapRoutes {

    public static final String SEED_FILE = "stubs/server/seed-map.json";

    private static final Map<StubServer, MapRoutes> INSTANCES = new WeakHashMap<>();

    private final JSONObject seed;
    /** mobile -> (AdrId -> place) */
    private final Map<String, Map<Integer, JSONObject>> places = new ConcurrentHashMap<>();
    private final AtomicInteger nextPlaceId = new AtomicInteger(1);
    /** "yyyy/MM/dd|shift|agentCode" -> turns taken */
    private final Map<String, Integer> turns = new ConcurrentHashMap<>();

    private MapRoutes(JSONObject seed) {
        this.seed = seed;
    }

    static void register(StubServer server) {
        JSONObject seed;
        try {
            seed = StubServer.seed(SEED_FILE);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_FILE + ": " + e, e);
        }
        MapRoutes routes = new MapRoutes(seed);
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }
        server.route("/Scus/GetMap", routes::search);
        server.route("/parsimap/areainfo", routes::areaInfo);
        server.route("/GetFreeAgentsV1", routes::freeAgents);
        server.route("/agents/GetFreeTurnV2", routes::freeTurns);
        server.route("/Adr/UserAdrList", routes::placeList);
        server.route("/Adr/AddUserNewAdr", routes::addPlace);
        server.route("/Adr/UpdateUserAdr", routes::updatePlace);
        server.route("/Adr/DeleteUserAdr", routes::deletePlace);
        server.route("/styles/street.json", routes::style);
        server.route("/maps/api/staticmap", routes::staticMap);
    }

    /** The map routes of a running server. */
    public static MapRoutes of(StubServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    // ---------------------------------------------------------------- state for tests and turns

    /** The places kept for this mobile ({AdrId, AdrLat, AdrLng, AdrDesc}), by id. */
    public List<JSONObject> places(String mobile) {
        return new ArrayList<>(places.getOrDefault(mobile, new ConcurrentHashMap<>()).values());
    }

    /** Keeps a place for this mobile as if the user had added it; returns its AdrId. */
    public int addPlace(String mobile, double lat, double lng, String desc) {
        int id = nextPlaceId.getAndIncrement();
        try {
            places.computeIfAbsent(mobile, k -> new ConcurrentHashMap<>())
                    .put(id, new JSONObject().put("AdrId", id).put("AdrLat", lat).put("AdrLng", lng).put("AdrDesc", desc));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Takes a turn at the agent on the date (yyyy/MM/dd) and shift; false when it is full. */
    public synchronized boolean bookTurn(String date, String shift, String agentCode) {
        JSONObject agent = turnAgent(agentCode);
        if (agent == null || !serves(agent, shift))
            return false;
        String key = date + "|" + shift + "|" + agentCode;
        int taken = turns.getOrDefault(key, 0);
        if (taken >= agent.optInt("Capacity"))
            return false;
        turns.put(key, taken + 1);
        return true;
    }

    // ---------------------------------------------------------------- search and addresses

    private Object search(StubServer.Request r) throws JSONException {
        String keyword = r.body.optString("keyword").trim();
        String[] location = r.body.optString("location").split(",");
        double radius;
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(location[0].trim());
            lng = Double.parseDouble(location[1].trim());
            radius = Double.parseDouble(r.body.optString("radius", "0"));
        } catch (RuntimeException e) {
            return StubServer.fail("موقعیت نامعتبر است.", JSONObject.NULL);
        }
        if (keyword.isEmpty())
            return StubServer.fail("عبارت جستجو خالی است.", JSONObject.NULL);
        JSONArray parsimap = new JSONArray();
        JSONArray seedPlaces = seed.getJSONArray("places");
        for (int i = 0; i < seedPlaces.length(); i++) {
            JSONObject place = seedPlaces.getJSONObject(i);
            if ((place.optString("name").contains(keyword) || place.optString("Adress").contains(keyword))
                    && meters(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= radius)
                parsimap.put(new JSONObject(place.toString()));
        }
        JSONArray google = new JSONArray();
        JSONArray agents = seed.getJSONArray("turnAgents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if ((agent.optString("AgentName").contains(keyword) || agent.optString("Address").contains(keyword))
                    && meters(lat, lng, agent.getDouble("Lat"), agent.getDouble("Lng")) <= radius)
                google.put(new JSONObject().put("name", agent.optString("AgentName")).put("lat", agent.getDouble("Lat"))
                        .put("lng", agent.getDouble("Lng")).put("Adress", agent.optString("Address")));
        }
        return StubServer.ok(new JSONObject().put("parsimapdata", parsimap).put("googledata", google));
    }

    private Object areaInfo(StubServer.Request r) throws JSONException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.body.optString("Lat"));
            lng = Double.parseDouble(r.body.optString("Lng"));
        } catch (NumberFormatException e) {
            return StubServer.fail("موقعیت نامعتبر است.", JSONObject.NULL);
        }
        JSONArray areas = seed.getJSONArray("areas");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            JSONArray center = area.getJSONArray("center");
            double distance = meters(lat, lng, center.getDouble(0), center.getDouble(1));
            if (distance <= area.getDouble("radiusKm") * 1000 && distance < best) {
                best = distance;
                nearest = area;
            }
        }
        if (nearest == null)
            return StubServer.fail("نشانی این نقطه یافت نشد.", JSONObject.NULL);
        return StubServer.ok(new JSONObject().put("LimitedFullAddress", nearest.getString("LimitedFullAddress"))
                .put("LocalAddress", nearest.getString("LocalAddress")).put("Title", nearest.getString("Title")));
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- turn agents

    private JSONObject turnAgent(String code) {
        JSONArray agents = seed.optJSONArray("turnAgents");
        for (int i = 0; agents != null && i < agents.length(); i++)
            if (agents.optJSONObject(i).optString("AgentCode").equals(code))
                return agents.optJSONObject(i);
        return null;
    }

    private static boolean serves(JSONObject agent, String shift) {
        JSONArray shifts = agent.optJSONArray("Shifts");
        for (int i = 0; shifts != null && i < shifts.length(); i++)
            if (shifts.optString(i).equals(shift))
                return true;
        return false;
    }

    private Object freeAgents(StubServer.Request r) throws JSONException {
        Object list = turnAgents(r, r.body.optString("TurnDate"));
        return list instanceof JSONArray ? StubServer.ok(new JSONObject().put("List", list)) : list;
    }

    private Object freeTurns(StubServer.Request r) throws JSONException {
        Object list = turnAgents(r, r.body.optString("Date"));
        return list instanceof JSONArray ? StubServer.ok(new JSONObject().put("list", list)) : list;
    }

    /** The turn agents for the date and the body's shift (a JSONArray), or a failure. */
    private synchronized Object turnAgents(StubServer.Request r, String date) throws JSONException {
        String chassis = r.body.optString("ChassisNumber").trim();
        String shift = r.body.optString("Shift");
        if (chassis.isEmpty())
            return StubServer.fail("شماره شاسی خودرو ارسال نشده است.", JSONObject.NULL);
        boolean knownShift = false;
        JSONArray shifts = seed.getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++)
            knownShift |= shifts.getString(i).equals(shift);
        if (!knownShift)
            return StubServer.fail("شیفت نامعتبر است.", JSONObject.NULL);
        Date day;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            format.setLenient(false);
            day = format.parse(date);
        } catch (ParseException e) {
            return StubServer.fail("تاریخ نامعتبر است.", JSONObject.NULL);
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (day.before(today.getTime()))
            return StubServer.fail("تاریخ نوبت گذشته است.", JSONObject.NULL);
        String search = r.body.optString("Search").trim();
        JSONArray list = new JSONArray();
        JSONArray agents = seed.getJSONArray("turnAgents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if (!search.isEmpty() && !agent.optString("AgentName").contains(search))
                continue;
            int capacity = serves(agent, shift) ? agent.optInt("Capacity") : 0;
            int remain = capacity - turns.getOrDefault(date + "|" + shift + "|" + agent.optString("AgentCode"), 0);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"AgentCode", "AgentName", "Lat", "Lng", "Address", "Phone", "AgentDegree",
                    "DinfLongshift", "StartReception1", "EndReception1", "StartReception2", "EndReception2",
                    "StartTime1", "EndTime1", "StartTime2", "EndTime2"})
                row.put(key, agent.get(key));
            row.put("FreeDate", date);
            row.put("TotalCp", String.valueOf(capacity));
            row.put("RemainCp", String.valueOf(Math.max(remain, 0)));
            row.put("Status", capacity == 0 ? "2" : remain <= 0 ? "3" : "0");
            list.put(row);
        }
        return list;
    }

    // ---------------------------------------------------------------- the user's places

    private static String mobile(StubServer.Request r) {
        return r.body.optString("MobileNumber").trim();
    }

    private Object placeList(StubServer.Request r) {
        if (mobile(r).isEmpty())
            return StubServer.fail("شماره موبایل ارسال نشده است.", new JSONArray());
        return StubServer.ok(new JSONArray(places(mobile(r))));
    }

    /** The place's fields from the body, or a failure message. */
    private static String checkPlace(StubServer.Request r) {
        if (mobile(r).isEmpty())
            return "شماره موبایل ارسال نشده است.";
        if (r.body.optString("AdrDesc").trim().isEmpty())
            return "عنوان مکان خالی است.";
        double lat = r.body.optDouble("AdrLat", Double.NaN);
        double lng = r.body.optDouble("AdrLng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0))
            return "موقعیت مکان نامعتبر است.";
        return null;
    }

    private Object addPlace(StubServer.Request r) throws JSONException {
        String error = checkPlace(r);
        if (error != null)
            return StubServer.fail(error, JSONObject.NULL);
        int id = addPlace(mobile(r), r.body.getDouble("AdrLat"), r.body.getDouble("AdrLng"), r.body.getString("AdrDesc").trim());
        return StubServer.ok(new JSONArray().put(places.get(mobile(r)).get(id)));
    }

    private Object updatePlace(StubServer.Request r) throws JSONException {
        String error = checkPlace(r);
        if (error != null)
            return StubServer.fail(error, JSONObject.NULL);
        JSONObject place = places.getOrDefault(mobile(r), new ConcurrentHashMap<>()).get(r.body.optInt("AdrId", -1));
        if (place == null)
            return StubServer.fail("مکان یافت نشد.", JSONObject.NULL);
        place.put("AdrLat", r.body.getDouble("AdrLat")).put("AdrLng", r.body.getDouble("AdrLng"))
                .put("AdrDesc", r.body.getString("AdrDesc").trim());
        return StubServer.ok(new JSONArray().put(place));
    }

    private Object deletePlace(StubServer.Request r) {
        int id;
        try {
            id = Integer.parseInt(r.body.optString("AdrId").trim());
        } catch (NumberFormatException e) {
            return StubServer.fail("شناسه مکان نامعتبر است.", JSONObject.NULL);
        }
        Map<Integer, JSONObject> own = places.get(mobile(r));
        if (own == null || own.remove(id) == null)
            return StubServer.fail("مکان یافت نشد.", JSONObject.NULL);
        return StubServer.ok(new JSONArray());
    }

    // ---------------------------------------------------------------- map style and image

    private Object style(StubServer.Request r) throws JSONException {
        // A fixed map style (version 8 of the map style format) with no sources and a single
        // background layer filled with #f2efe9, so a map that loads it shows only that plain
        // colour. The request is ignored. A real street style would name tile sources and draw
        // roads and labels from them.
        JSONObject style = new JSONObject();
        style.put("version", 8);
        style.put("name", "street");
        style.put("center", new JSONArray().put(51.3890).put(35.6892));
        style.put("zoom", 11);
        style.put("sources", new JSONObject());
        style.put("layers", new JSONArray().put(new JSONObject().put("id", "background").put("type", "background")
                .put("paint", new JSONObject().put("background-color", "#f2efe9"))));
        return style;
    }

    /**
     * Every request parameter is ignored, including center, zoom, size and markers. Each reply is
     * the same 400 by 400 PNG: a beige ground crossed by 6-pixel white bands every 50 pixels,
     * starting at 25. The Google Static Maps API, whose path this imitates, instead draws the
     * requested area at the requested size.
     */
    private Object staticMap(StubServer.Request r) throws IOException {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xf2efe9));
        g.fillRect(0, 0, 400, 400);
        g.setColor(new Color(0xffffff));
        for (int i = 25; i < 400; i += 50) {
            g.fillRect(i, 0, 6, 400);
            g.fillRect(0, i, 400, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }
}
