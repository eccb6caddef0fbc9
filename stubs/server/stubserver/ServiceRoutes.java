/*
 * ServiceRoutes: the stub server's service turn and road-side help endpoints, answered from state
 * it keeps and from stubs/server/seed-service.json; vehicles come from VehicleRoutes' registry and
 * user vehicles.
 * Turns:
 *   /shiftsv1                 the shifts a turn can be booked for
 *   /SaveV1                   books a turn at an agent on a (Persian, yyyy/MM/dd) date and shift:
 *                             takes one of the agent's turns of that day (MapRoutes.bookTurn) and
 *                             keeps the turn under a new tracking code
 *   /SaveIrads                the problems (FaultG1..G3 of the problem tree) of a kept turn (the
 *                             list sent replaces the kept one; it may be empty)
 *   /vehicle/Survey           a turn's survey page, offered (Visible) once per turn
 *   /vehicle/GetFirstGRIrad, /vehicle/GetSecondGRIrad, /vehicle/GetThirdGRIrad
 *                             the problem tree's first level, and the children of a code
 *   /TurnListV1               the kept turns of a chassis number and mobile
 *   /CancelTurnV1             cancels a booked turn
 * Road-side help:
 *   /Othr/FncGetEnginNo       a vehicle's engine number by chassis number (or VIN)
 *   /Emd/RegisterMobile       registers a vehicle for road-side help (one id a VIN)
 *   /zaldato/GetIradList      the kinds of road-side problems
 *   /Emd/RequestZaldato       opens a request of a registered vehicle at a point (one open request
 *                             a vehicle), sends the nearest rescuer; the request moves on one state
 *                             every stepSeconds: under review, rescuer on the way, rescuer there,
 *                             finished (with its work order and bill)
 *   /Emd/Peigiri              a request's state, with its rescuer
 *   /zaldato/GetLocation      a rescuer's position (on the way: between its base and the request)
 *   /Emd/ZaldatoBill          the bill of a work order: a finished request's or an auto-click one's
 *   /Emd/ZaldatoForiHistory   the requests of a vehicle (VIN or chassis) and mobile
 *   /Emd/ZaldatoClickHistory  the auto-click (on-site) services of a vehicle
 * Tests reach the kept state through ServiceRoutes.of(server).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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

public final class ServiceRoutes {

    public static final String SEED_FILE = "stubs/server/seed-service.json";
    private static final Map<StubServer, ServiceRoutes> INSTANCES = new WeakHashMap<>();
    private static final String HTML = "text/html; charset=utf-8";

    private final StubServer server;
    private final JSONObject seed;
    private final JSONArray turnAgents;
    /** tracking code -> turn (TurnHistory's keys, plus MobileNumber, ChassisNumber, Shift, Faults) */
    private final Map<Integer, JSONObject> turns = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> surveysOffered = new ConcurrentHashMap<>();
    private final AtomicInteger nextTurn = new AtomicInteger(5001);
    /** register id -> registration (the /Emd/RegisterMobile body) */
    private final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    private final AtomicInteger nextRegistration = new AtomicInteger(3001);
    /** request id -> request */
    private final Map<String, Request> requests = new ConcurrentHashMap<>();
    private final AtomicInteger nextRequest = new AtomicInteger(9001);

    /** A road-side help request and when it was opened (moved back by advance()). */
    private static final class Request {
        final String id;
        final String rokhdadId;
        final String workOrder;
        final JSONObject registration;
        final JSONObject irad;
        final JSONObject rescuer;
        final double lat;
        final double lng;
        final String address;
        final String kilometer;
        long opened = System.currentTimeMillis();

        Request(String id, JSONObject registration, JSONObject irad, JSONObject rescuer, double lat, double lng,
                String address, String kilometer) {
            this.id = id;
            this.rokhdadId = String.valueOf(60000 + Integer.parseInt(id) % 10000);
            this.workOrder = String.valueOf(70000 + Integer.parseInt(id) % 10000);
            this.registration = registration;
            this.irad = irad;
            this.rescuer = rescuer;
            this.lat = lat;
            this.lng = lng;
            this.address = address;
            this.kilometer = kilometer;
        }
    }

    private ServiceRoutes(StubServer server, JSONObject seed, JSONArray turnAgents) {
        this.server = server;
        this.seed = seed;
        this.turnAgents = turnAgents;
    }

    static void register(StubServer server) {
        JSONObject seed;
        JSONArray agents;
        try {
            seed = StubServer.seed(SEED_FILE);
            agents = StubServer.seed(MapRoutes.SEED_FILE)
                    .getJSONArray("turnAgents");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_FILE + ": " + e, e);
        }
        ServiceRoutes routes = new ServiceRoutes(server, seed, agents);
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }
        server.route("/shiftsv1", r -> StubServer.ok(new JSONObject().put("List", new JSONArray(seed.getJSONArray("shifts").toString()))));
        server.route("/SaveV1", routes::saveTurn);
        server.route("/SaveIrads", routes::saveProblems);
        server.route("/vehicle/Survey", routes::survey);
        server.route("/vehicle/GetFirstGRIrad", r -> StubServer.ok(level(seed.getJSONArray("problemTree"))));
        server.route("/vehicle/GetSecondGRIrad", routes::problemChildren);
        server.route("/vehicle/GetThirdGRIrad", routes::problemChildren);
        server.route("/TurnListV1", routes::turnList);
        server.route("/CancelTurnV1", routes::cancelTurn);
        server.route("/Othr/FncGetEnginNo", routes::engineNumber);
        server.route("/Emd/RegisterMobile", routes::registerVehicle);
        server.route("/zaldato/GetIradList", routes::iradList);
        server.route("/Emd/RequestZaldato", routes::openRequest);
        server.route("/Emd/Peigiri", routes::track);
        server.route("/zaldato/GetLocation", routes::rescuerLocation);
        server.route("/Emd/ZaldatoBill", routes::bill);
        server.route("/Emd/ZaldatoForiHistory", routes::requestHistory);
        server.route("/Emd/ZaldatoClickHistory", routes::autoclickHistory);
    }

    /** The service routes of a running server. */
    public static ServiceRoutes of(StubServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    // ---------------------------------------------------------------- state for tests

    /** The kept turn with this tracking code, or null. */
    public JSONObject turn(int trackingCode) {
        return turns.get(trackingCode);
    }

    /** The kept turns, oldest first. */
    public List<JSONObject> turns() {
        List<JSONObject> list = new ArrayList<>();
        for (int code = 5001; code < nextTurn.get(); code++)
            if (turns.containsKey(code)) list.add(turns.get(code));
        return list;
    }

    /** The registration of a vehicle for road-side help, by VIN, or null. */
    public JSONObject registration(String vin) {
        for (JSONObject registration : registrations.values())
            if (vin.equals(registration.optString("vin"))) return registration;
        return null;
    }

    /** The opened road-side request with this id, as /Emd/RequestZaldato received it, or null. */
    public JSONObject request(String requestId) {
        Request request = requests.get(requestId);
        if (request == null) return null;
        try {
            return new JSONObject().put("RegisterID", request.registration.optString("registerId"))
                    .put("Irad", request.irad.optInt("id")).put("X", request.lat).put("Y", request.lng)
                    .put("Address", request.address).put("Kilometer", request.kilometer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves a road-side request on to its next state now. */
    public void advance(String requestId) {
        requests.get(requestId).opened -= stepMillis();
    }

    // ---------------------------------------------------------------- turns

    private synchronized Object saveTurn(StubServer.Request r) throws JSONException {
        JSONObject b = r.body;
        if (b.optString("FirstName").trim().isEmpty() || b.optString("LastName").trim().isEmpty())
            return StubServer.fail("نام و نام خانوادگی را وارد نمایید.", JSONObject.NULL);
        for (String part : new String[]{"TwoNumPelak", "AlphabetPelak", "ThreeNumPelak", "RegionPelak"})
            if (b.optString(part).trim().isEmpty())
                return StubServer.fail("پلاک خودرو کامل نیست.", JSONObject.NULL);
        String chassis = b.optString("ChassisNumber").trim();
        if (chassis.isEmpty())
            return StubServer.fail("شماره شاسی خودرو ارسال نشده است.", JSONObject.NULL);
        String shift = b.optString("Shift");
        if (find(seed.getJSONArray("shifts"), "Code", shift) == null)
            return StubServer.fail("شیفت نامعتبر است.", JSONObject.NULL);
        int[] day = parseDate(b.optString("TurnDate"));
        if (day == null)
            return StubServer.fail("تاریخ نوبت نامعتبر است.", JSONObject.NULL);
        int[] g = toGregorian(day[0], day[1], day[2]);
        Calendar turnDay = new Calendar.Builder().setDate(g[0], g[1] - 1, g[2]).build();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (!turnDay.after(today))
            return StubServer.fail("نوبت از فردا به بعد داده می‌شود.", JSONObject.NULL);
        String agentCode = b.optString("AgentCode");
        JSONObject agent = find(turnAgents, "AgentCode", agentCode);
        if (agent == null)
            return StubServer.fail("نمایندگی یافت نشد.", JSONObject.NULL);
        String gregorian = String.format(Locale.ENGLISH, "%04d/%02d/%02d", g[0], g[1], g[2]);
        if (!MapRoutes.of(server).bookTurn(gregorian, shift, agentCode))
            return StubServer.fail("ظرفیت نوبت این نمایندگی در این تاریخ و شیفت تکمیل است.", JSONObject.NULL);
        int code = nextTurn.getAndIncrement();
        JSONObject vehicle = vehicle(chassis);
        JSONObject turn = new JSONObject()
                .put("TurnId", code)
                .put("AgentId", Integer.parseInt(agentCode))
                .put("AgentName", agent.optString("AgentName"))
                .put("CarName", vehicle == null ? "" : vehicle.optString("VehicleName"))
                .put("FirstName", b.optString("FirstName"))
                .put("LastName", b.optString("LastName"))
                .put("TurnDate", b.optString("TurnDate"))
                .put("TurnTime", b.optString("TurnTime"))
                .put("TurnSt", 1)
                .put("TurnState", "رزرو شده")
                .put("MobileNumber", b.optString("MobileNumber"))
                .put("ChassisNumber", chassis)
                .put("Shift", shift)
                .put("Faults", new JSONArray());
        turns.put(code, turn);
        return StubServer.ok(new JSONObject().put("result", new JSONObject()
                .put("TrackingCode", code)
                .put("Text", "لطفاً پیش از ساعت " + b.optString("TurnTime") + " در " + agent.optString("AgentName") + " حاضر باشید.")));
    }

    private synchronized Object saveProblems(StubServer.Request r) throws JSONException {
        JSONObject turn = turns.get(r.body.optInt("TrackingCode", -1));
        if (turn == null)
            return StubServer.fail("نوبت یافت نشد.", JSONObject.NULL);
        JSONArray faults = r.body.optJSONArray("FaultsList");
        if (faults == null)
            return StubServer.fail("فهرست ایرادات ارسال نشده است.", JSONObject.NULL);
        for (int i = 0; i < faults.length(); i++) {
            JSONObject fault = faults.getJSONObject(i);
            JSONObject first = find(seed.getJSONArray("problemTree"), "Code", fault.optString("FaultG1"));
            JSONObject second = first == null ? null : find(first.getJSONArray("children"), "Code", fault.optString("FaultG2"));
            if (second == null || find(second.getJSONArray("children"), "Code", fault.optString("FaultG3")) == null)
                return StubServer.fail("ایراد نامعتبر است.", JSONObject.NULL);
            if (fault.optString("FaultDesc").trim().isEmpty())
                return StubServer.fail("توضیحات ایراد خالی است.", JSONObject.NULL);
        }
        turn.put("Faults", new JSONArray(faults.toString()));
        return StubServer.ok(new JSONObject());
    }

    private Object survey(StubServer.Request r) throws JSONException {
        int code = r.body.optInt("TurnId", -1);
        if (!turns.containsKey(code))
            return StubServer.fail("نوبت یافت نشد.", JSONObject.NULL);
        boolean offer = surveysOffered.putIfAbsent(code, true) == null;
        String path = "/Survey/Turn" + code;
        if (offer)
            server.route(path, page -> new StubServer.Reply(200, HTML, "<html><body dir=\"rtl\"><h3>نظرسنجی نوبت "
                    + code + "</h3><p>از خدمات نمایندگی چقدر راضی بودید؟</p></body></html>"));
        return StubServer.ok(new JSONObject().put("Visible", offer).put("Link", offer ? server.url() + path : ""));
    }

    private Object problemChildren(StubServer.Request r) throws JSONException {
        JSONObject node = findInTree(seed.getJSONArray("problemTree"), r.body.optString("code"));
        if (node == null || !node.has("children"))
            return StubServer.fail("کد ایراد نامعتبر است.", new JSONArray());
        return StubServer.ok(level(node.getJSONArray("children")));
    }

    private Object turnList(StubServer.Request r) throws JSONException {
        String chassis = r.body.optString("ChassisNumber").trim();
        String mobile = r.body.optString("MobileNumber").trim();
        String agent = r.body.optString("AgentCode").trim();
        if (chassis.isEmpty() || mobile.isEmpty())
            return StubServer.fail("شماره شاسی یا موبایل ارسال نشده است.", JSONObject.NULL);
        JSONArray list = new JSONArray();
        List<JSONObject> all = turns();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject turn = all.get(i);
            if (chassis.equals(turn.optString("ChassisNumber")) && mobile.equals(turn.optString("MobileNumber"))
                    && (agent.isEmpty() || agent.equals(turn.optString("AgentId")))) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"AgentId", "AgentName", "CarName", "LastName", "FirstName", "TurnId",
                        "TurnDate", "TurnSt", "TurnState", "TurnTime"})
                    row.put(key, turn.get(key));
                list.put(row);
            }
        }
        return StubServer.ok(new JSONObject().put("List", list));
    }

    private synchronized Object cancelTurn(StubServer.Request r) throws JSONException {
        JSONObject turn;
        try {
            turn = turns.get(Integer.parseInt(r.body.optString("Id").trim()));
        } catch (NumberFormatException e) {
            turn = null;
        }
        if (turn == null)
            return StubServer.fail("نوبت یافت نشد.", JSONObject.NULL);
        if (turn.optInt("TurnSt") != 1)
            return StubServer.fail("این نوبت قابل انصراف نیست.", JSONObject.NULL);
        turn.put("TurnSt", 2).put("TurnState", "لغو شده");
        return StubServer.ok(JSONObject.NULL);
    }

    // ---------------------------------------------------------------- road-side help

    private Object engineNumber(StubServer.Request r) throws JSONException {
        JSONObject vehicle = vehicle(r.body.optString("P_CHS").trim());
        if (vehicle == null || !vehicle.has("EngineNumber"))
            return StubServer.fail("خودرویی با این شماره شاسی یافت نشد.", JSONObject.NULL);
        return StubServer.ok(new JSONObject().put("GCHS_ENGINE_NO", vehicle.getString("EngineNumber")));
    }

    private synchronized Object registerVehicle(StubServer.Request r) throws JSONException {
        JSONObject b = r.body;
        for (String key : new String[]{"shomareshasi", "vin", "shomaremotor", "pelak", "firstname", "lastname", "mobile"})
            if (b.optString(key).trim().isEmpty() || b.optString(key).equals("null"))
                return StubServer.ok(new JSONObject().put("status", "1").put("registerId", ""));
        JSONObject known = registration(b.getString("vin"));
        String id = known != null ? known.getString("registerId") : String.valueOf(nextRegistration.getAndIncrement());
        JSONObject registration = new JSONObject(b.toString()).put("registerId", id);
        registrations.put(id, registration);
        return StubServer.ok(new JSONObject().put("status", "0").put("registerId", id));
    }

    private Object iradList(StubServer.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray irads = seed.getJSONArray("irads");
        for (int i = 0; i < irads.length(); i++)
            list.put(new JSONObject().put("id", irads.getJSONObject(i).getInt("id")).put("irad", irads.getJSONObject(i).getString("irad")));
        return StubServer.ok(list);
    }

    private synchronized Object openRequest(StubServer.Request r) throws JSONException {
        JSONObject registration = registrations.get(r.body.optString("RegisterID"));
        if (registration == null)
            return StubServer.ok(new JSONObject().put("status", "2").put("requestId", ""));
        JSONObject irad = find(seed.getJSONArray("irads"), "id", r.body.optString("Irad"));
        if (irad == null)
            return StubServer.fail("نوع مشکل نامعتبر است.", JSONObject.NULL);
        if (!r.body.optString("Kilometer").matches("\\d+"))
            return StubServer.fail("کیلومتر خودرو نامعتبر است.", JSONObject.NULL);
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.body.optString("X"));
            lng = Double.parseDouble(r.body.optString("Y"));
        } catch (NumberFormatException e) {
            return StubServer.fail("موقعیت نامعتبر است.", JSONObject.NULL);
        }
        for (Request open : requests.values())
            if (open.registration == registration && step(open) < 3)
                return StubServer.ok(new JSONObject().put("status", "12").put("requestId", ""));
        JSONObject nearest = null;
        JSONArray rescuers = seed.getJSONArray("rescuers");
        for (int i = 0; i < rescuers.length(); i++) {
            JSONObject rescuer = rescuers.getJSONObject(i);
            if (nearest == null || km(rescuer, lat, lng) < km(nearest, lat, lng))
                nearest = rescuer;
        }
        String id = String.valueOf(nextRequest.getAndIncrement());
        requests.put(id, new Request(id, registration, irad, nearest, lat, lng, r.body.optString("Address"),
                r.body.optString("Kilometer")));
        return StubServer.ok(new JSONObject().put("status", "0").put("requestId", id));
    }

    private Object track(StubServer.Request r) throws JSONException {
        Request request = requests.get(r.body.optString("RequestID"));
        if (request == null || !request.registration.optString("registerId").equals(r.body.optString("RegisterID")))
            return StubServer.fail("درخواست یافت نشد.", JSONObject.NULL);
        int step = step(request);
        String[] states = {"در حال بررسی", "امدادگر اعزام شد", "امدادگر در محل", "پایان یافته"};
        Date changed = new Date(request.opened + step * stepMillis());
        JSONObject result = new JSONObject()
                .put("status", "0")
                .put("vazeeiat", step == 0 ? "1" : step < 3 ? "2" : "4")
                .put("vazeatZaldato", step == 0 ? "0" : step == 1 ? "1" : "2")
                .put("eventInfo", states[step] + "-" + request.rokhdadId + "-" + jalali(changed) + "-"
                        + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(changed))
                .put("zaldatoId", step == 3 ? request.workOrder : "");
        boolean sent = step > 0;
        result.put("emdadgarId", sent ? request.rescuer.getString("id") : "")
                .put("emdadgarName", sent ? request.rescuer.getString("name") : "")
                .put("emdadgarPelak", sent ? request.rescuer.getString("plate") : "")
                .put("emdadgarMobile", sent ? request.rescuer.getString("mobile") : "");
        return StubServer.ok(result);
    }

    private Object rescuerLocation(StubServer.Request r) throws JSONException {
        JSONObject rescuer = find(seed.getJSONArray("rescuers"), "id", r.body.optString("id"));
        if (rescuer == null)
            return StubServer.fail("امدادگر یافت نشد.", JSONObject.NULL);
        double lat = rescuer.getDouble("lat");
        double lng = rescuer.getDouble("lng");
        for (Request request : requests.values()) {
            int step = step(request);
            if (request.rescuer != rescuer || step < 1 || step > 2)
                continue;
            // On the way: from its base towards the request, all the way once it is there.
            double part = step == 2 ? 1 : (System.currentTimeMillis() - request.opened - stepMillis()) / (double) stepMillis();
            lat += (request.lat - lat) * part;
            lng += (request.lng - lng) * part;
        }
        return StubServer.ok(new JSONObject().put("agent", new JSONObject()
                .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lng))));
    }

    private Object bill(StubServer.Request r) throws JSONException {
        String workOrder = r.body.optString("WorkOrder").trim();
        for (Request request : requests.values())
            if (request.workOrder.equals(workOrder) && step(request) == 3)
                return StubServer.ok(new JSONObject().put("data", requestBill(request)));
        JSONObject service = find(seed.getJSONArray("autoclick"), "ZaldatoId", workOrder);
        if (service != null)
            return StubServer.ok(new JSONObject().put("data", autoclickBill(service)));
        return StubServer.fail("صورتحسابی برای این درخواست یافت نشد.", JSONObject.NULL);
    }

    private JSONObject requestBill(Request request) throws JSONException {
        JSONObject vehicle = vehicle(request.registration.optString("vin"));
        JSONArray qate = new JSONArray();
        JSONArray parts = request.irad.getJSONArray("qate");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            long price = Long.parseLong(part.getString("gheimatVahed")) * Long.parseLong(part.getString("tedad"));
            qate.put(new JSONObject(part.toString()).put("mablagh", String.valueOf(price)).put("markazHazineh", "امداد"));
        }
        JSONArray ojrat = new JSONArray();
        JSONArray labour = request.irad.getJSONArray("ojrat");
        for (int i = 0; i < labour.length(); i++)
            ojrat.put(new JSONObject(labour.getJSONObject(i).toString()).put("markazHazineh", "امداد"));
        long travel = Math.round(km(request.rescuer, request.lat, request.lng) * seed.getInt("travelRate"));
        Date opened = new Date(request.opened);
        Date finished = new Date(request.opened + 3 * stepMillis());
        JSONObject bill = bill(request.workOrder, qate, ojrat, travel, travel)
                .put("kilometer", request.kilometer)
                .put("noeKhodro", vehicle == null ? "" : vehicle.optString("VehicleName"))
                .put("pelak", request.registration.optString("pelak"))
                .put("shomareShasi", request.registration.optString("vin"))
                .put("eshterakId", request.registration.optString("registerId"))
                .put("sharhIrad", request.irad.getString("irad"))
                .put("sathKhedmat", request.rescuer.getString("name"))
                .put("zamanSabt", dateTime(opened))
                .put("zamanEzam", dateTime(new Date(request.opened + stepMillis())))
                .put("zamanPayan", dateTime(finished))
                .put("dastorKarDate", jalali(finished));
        return bill;
    }

    private JSONObject autoclickBill(JSONObject service) throws JSONException {
        JSONArray qate = new JSONArray();
        JSONArray ojrat = new JSONArray();
        JSONArray items = service.getJSONArray("list");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("qate".equals(item.getString("type")))
                qate.put(new JSONObject().put("nameQate", item.getString("title")).put("mablagh", item.getString("partPrice"))
                        .put("gheimatVahed", item.getString("partPrice")).put("tedad", "1").put("shomareFanni", "").put("markazHazineh", "امداد در محل"));
            else
                ojrat.put(new JSONObject().put("sharhOjrat", item.getString("title")).put("mablagh", item.getString("partActivityPrice"))
                        .put("codOjrat", "").put("markazHazineh", "امداد در محل"));
        }
        return bill(service.getString("ZaldatoId"), qate, ojrat, 0, 0)
                .put("kilometer", service.optString("kilometer"))
                .put("noeKhodro", service.getString("NoeKhodro"))
                .put("pelak", service.getString("numberPlates"))
                .put("shomareShasi", service.getString("ShomereShasi"))
                .put("sharhIrad", service.getString("NoeEmddad"))
                .put("sathKhedmat", service.getString("NoeEmddad"))
                .put("zamanSabt", service.getString("ZamanSabt"))
                .put("zamanEzam", service.getString("ZamanSabt"))
                .put("zamanPayan", service.getString("endDate"))
                .put("dastorKarDate", service.getString("endDate"));
    }

    /** The sums of a bill: VAT on parts and labour, the company pays companyShare of the total. */
    private JSONObject bill(String workOrder, JSONArray qate, JSONArray ojrat, long travel, long companyShare) throws JSONException {
        long parts = 0;
        for (int i = 0; i < qate.length(); i++)
            parts += Long.parseLong(qate.getJSONObject(i).getString("mablagh"));
        long labour = 0;
        for (int i = 0; i < ojrat.length(); i++)
            labour += Long.parseLong(ojrat.getJSONObject(i).getString("mablagh"));
        long vat = (parts + labour) * seed.getInt("vatPercent") / 100;
        long total = parts + labour + vat + travel;
        return new JSONObject()
                .put("dastorKar", workOrder).put("dastorKarType", 1).put("zaldatoId", workOrder)
                .put("shomareFactor", "F" + workOrder).put("status", "پایان یافته")
                .put("qate", qate).put("ojrat", ojrat)
                .put("jamMablaghQate", parts).put("jamMablaghOjrat", labour).put("maliatArzeshAfzoode", vat)
                .put("jamMablaghAyabZahab", travel).put("jamMablaghKol", total).put("jamMablaghSherkat", companyShare)
                .put("jamMablaghGaranti", 0).put("jamMablaghKartTalaee", 0).put("jamMablaghMoshtari", total - companyShare);
    }

    private Object requestHistory(StubServer.Request r) throws JSONException {
        String mobile = r.body.optString("Mobile").trim();
        String vehicleId = r.body.optString("ShomereShasi").trim();
        if (mobile.isEmpty() || vehicleId.isEmpty())
            return StubServer.fail("شماره موبایل یا شاسی ارسال نشده است.", JSONObject.NULL);
        JSONArray list = new JSONArray();
        for (int id = 9001; id < nextRequest.get(); id++) {
            Request request = requests.get(String.valueOf(id));
            JSONObject registration = request.registration;
            if (!mobile.equals(registration.optString("mobile"))
                    || !(vehicleId.equals(registration.optString("vin")) || vehicleId.equals(registration.optString("shomareshasi"))))
                continue;
            JSONObject vehicle = vehicle(registration.optString("vin"));
            boolean finished = step(request) == 3;
            list.put(new JSONObject()
                    .put("RokhdadId", request.rokhdadId).put("RegisterId", registration.getString("registerId"))
                    .put("RequestId", request.id).put("VIN", registration.optString("vin"))
                    .put("LocalVin", registration.optString("shomareshasi"))
                    .put("ChasisNumber", vehicle == null ? "" : vehicle.optString("ChasisNumber"))
                    .put("NoeKhodro", vehicle == null ? "" : vehicle.optString("VehicleName"))
                    .put("ZamanSabt", dateTime(new Date(request.opened)))
                    .put("VazearZaldato", finished ? "پایان یافته" : "در حال انجام")
                    .put("Irad", request.irad.getString("irad"))
                    .put("ZaldatoId", finished ? request.workOrder : ""));
        }
        return StubServer.ok(list);
    }

    private Object autoclickHistory(StubServer.Request r) throws JSONException {
        String vehicleId = r.body.optString("ShomereShasi").trim();
        if (r.body.optString("Mobile").trim().isEmpty() || vehicleId.isEmpty())
            return StubServer.fail("شماره موبایل یا شاسی ارسال نشده است.",
                    new JSONObject().put("settings", new JSONObject().put("message", "شماره موبایل یا شاسی ارسال نشده است.")));
        JSONArray list = new JSONArray();
        JSONArray services = seed.getJSONArray("autoclick");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (!vehicleId.equals(service.getString("ShomereShasi")))
                continue;
            JSONObject row = new JSONObject(service.toString());
            row.remove("kilometer");
            list.put(row);
        }
        return StubServer.ok(list);
    }

    // ---------------------------------------------------------------- helpers

    private long stepMillis() {
        return seed.optLong("stepSeconds", 120) * 1000;
    }

    /** 0 under review, 1 rescuer on the way, 2 rescuer there, 3 finished. */
    private int step(Request request) {
        return (int) Math.min(3, (System.currentTimeMillis() - request.opened) / stepMillis());
    }

    private static double km(JSONObject rescuer, double lat, double lng) {
        double dLat = Math.toRadians(lat - rescuer.optDouble("lat"));
        double dLng = Math.toRadians(lng - rescuer.optDouble("lng"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(rescuer.optDouble("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The vehicle with this chassis number or VIN, from VehicleRoutes' registry and user vehicles, or null. */
    private JSONObject vehicle(String chassisOrVin) throws JSONException {
        return VehicleRoutes.of(server).vehicle(chassisOrVin);
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; rows != null && i < rows.length(); i++)
            if (rows.optJSONObject(i).optString(key).equals(value))
                return rows.optJSONObject(i);
        return null;
    }

    private static JSONObject findInTree(JSONArray nodes, String code) {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node.optString("Code").equals(code))
                return node;
            JSONObject child = findInTree(node.optJSONArray("children"), code);
            if (child != null)
                return child;
        }
        return null;
    }

    /** The entries of a tree level without their children. */
    private static JSONArray level(JSONArray nodes) throws JSONException {
        JSONArray level = new JSONArray();
        for (int i = 0; i < nodes.length(); i++)
            level.put(new JSONObject().put("Code", nodes.getJSONObject(i).getString("Code"))
                    .put("Title", nodes.getJSONObject(i).getString("Title")));
        return level;
    }

    private static String dateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    /** A Persian date "yyyy/MM/dd" as {year, month (1-12), day}, or null. */
    private static int[] parseDate(String text) {
        String[] parts = text.trim().split("/");
        try {
            int[] day = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            return parts.length == 3 && day[1] >= 1 && day[1] <= 12 && day[2] >= 1 && day[2] <= (day[1] <= 6 ? 31 : 30) ? day : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The Persian date of a day, "yyyy/MM/dd". */
    static String jalali(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int gy = c.get(Calendar.YEAR);
        int gm = c.get(Calendar.MONTH) + 1;
        int gd = c.get(Calendar.DAY_OF_MONTH);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", jy, jm, jd);
    }

    /** A Persian year, month (1-12), day as the Gregorian {year, month (1-12), day}. */
    static int[] toGregorian(int jy, int jm, int jd) {
        long y = jy + 1595;
        long days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{(int) gy, gm + 1, (int) gd};
    }
}
