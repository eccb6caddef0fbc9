/*
 * VehicleRoutes: the stub server's vehicle part: the user's vehicles (list, add, edit,
 * delete), the make/model/package catalog, golden cards, vehicle documents and IKCO cards; it also
 * registers FinesRoutes. State is kept in memory, starting from stubs/server/seed-vehicles.json
 * (read relative to the working directory, the project root).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class VehicleRoutes {

    static final String SEED_FILE = "stubs/server/seed-vehicles.json";
    private static final Map<StubServer, VehicleRoutes> BY_SERVER = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    final JSONObject seed;
    /** mobile -> the vehicles registered by it. */
    private final Map<String, List<JSONObject>> cars = new ConcurrentHashMap<>();
    /** PAN -> IKCO card (with its Pin and history). */
    private final Map<String, JSONObject> cards = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    private VehicleRoutes(StubServer server, JSONObject seed) throws JSONException {
        this.server = server;
        this.seed = seed;
        JSONArray registry = seed.getJSONArray("registry");
        for (int i = 0; i < registry.length(); i++) {
            JSONObject card = registry.getJSONObject(i).optJSONObject("card");
            if (card != null) cards.put(card.getString("PAN"), card);
        }
        JSONArray userCars = seed.getJSONArray("userCars");
        for (int i = 0; i < userCars.length(); i++) {
            JSONObject row = userCars.getJSONObject(i);
            JSONObject car = ikcoCar(registryByChassis(row.getString("VIN")), row.getString("MobileNumber"));
            for (String key : new String[]{"TwoNumPelak", "AlphabetPelak", "ThreeNumPelak", "RegionPelak", "DcvhCrdBarcd", "_bannedFor"})
                car.put(key, row.get(key));
            carsOf(row.getString("MobileNumber")).add(car);
        }
    }

    static void register(StubServer server) {
        try {
            VehicleRoutes r = new VehicleRoutes(server, StubServer.seed(SEED_FILE));
            BY_SERVER.put(server, r);
            server.route("/Car/GetUserCars", r::userCars);
            server.route("/Car/CarsBrand", req -> StubServer.ok(r.seed.getJSONArray("brands")));
            server.route("/Car/CarsModel", r::models);
            server.route("/WS/Car/CarYearTip", r::yearsAndTips);
            server.route("/Car/AddUserNewCarV1", r::addIkcoCar);
            server.route("/Car/AddNewUserCarV2", r::saveOtherCar);
            server.route("/car/UpdateUserCarV1", r::updateIkcoCar);
            server.route("/Car/DeleteUserCar", r::deleteCar);
            server.route("/Car/DeleteNewUserCar", r::deleteCar);
            server.route("/Othr/GetGoldenCardInfo", r::goldenCard);
            server.route("/vehicle/GetVehicleDocsByChassis", r::documents);
            server.route("/Othr/PrcInfoIkcoCard", r::cardInfo);
            server.route("/iko/ControlPassword", r::controlPassword);
            server.route("/iko/ChangePassword", r::changePassword);
            server.route("/iko/History", r::cardHistory);
            r.registerDocumentFiles();
            FinesRoutes.register(server, r.seed);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + Paths.get(SEED_FILE).toAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    /** The vehicle routes of a running server (ServiceRoutes looks its vehicles up here). */
    static VehicleRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** A registry vehicle (with its chassis and engine number) or else a user's vehicle, by chassis number or VIN; or null. */
    JSONObject vehicle(String chassisOrVin) throws JSONException {
        JSONObject registry = registryByChassis(chassisOrVin);
        if (registry != null) {
            String vin = registry.getString("VIN");
            return new JSONObject(registry.toString()).put("ChasisNumber", vin.substring(vin.length() - 8));
        }
        for (List<JSONObject> list : cars.values())
            for (JSONObject car : list)
                if (chassisOrVin.equals(car.optString("ChasisNumber")) || chassisOrVin.equals(car.optString("VIN"))) return car;
        return null;
    }

    // ---------------------------------------------------------------- the user's vehicles

    private List<JSONObject> carsOf(String mobile) {
        return cars.computeIfAbsent(mobile, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private JSONObject carById(String mobile, String id) {
        for (JSONObject car : carsOf(mobile)) {
            if (car.optString("Id").equals(id)) return car;
        }
        return null;
    }

    /** The registry row whose VIN ends with the chassis number (8 or 17 characters), or null. */
    private JSONObject registryByChassis(String chassis) throws JSONException {
        String key = chassis == null ? "" : chassis.trim().toUpperCase(Locale.ROOT);
        if (key.length() < 8) return null;
        JSONArray registry = seed.getJSONArray("registry");
        for (int i = 0; i < registry.length(); i++) {
            JSONObject row = registry.getJSONObject(i);
            if (row.getString("VIN").endsWith(key)) return row;
        }
        return null;
    }

    private JSONObject ikcoCar(JSONObject registry, String mobile) throws JSONException {
        String vin = registry.getString("VIN");
        JSONObject car = new JSONObject();
        String id = String.valueOf(nextId.incrementAndGet());
        car.put("Id", id);
        car.put("CcvhCvh", id);
        car.put("MobileNumber", mobile);
        car.put("VIN", vin);
        car.put("ChasisNumber", vin.substring(vin.length() - 8));
        car.put("IsIKCO", "1");
        car.put("State", 1);
        for (String key : new String[]{"VehicleName", "CTP", "GctpGrpCd", "CcvhCvmdVmd", "CvtpYear", "CvtpZaldatoTipId",
                "IkcoExpireDate", "IkcoGuarantyDistance"})
            car.put(key, registry.get(key));
        return car;
    }

    private Object userCars(StubServer.Request r) throws JSONException {
        String service = r.body.optString("ServiceName");
        JSONArray out = new JSONArray();
        for (JSONObject car : carsOf(r.body.optString("MobileNumber"))) {
            JSONObject copy = new JSONObject(car.toString());
            JSONArray banned = copy.optJSONArray("_bannedFor");
            int flag = 0;
            for (int i = 0; banned != null && i < banned.length(); i++) {
                if (banned.getString(i).equalsIgnoreCase(service)) flag = 1;
            }
            copy.remove("_bannedFor");
            copy.put("ActFlag", flag);
            out.put(copy);
        }
        return StubServer.ok(out);
    }

    private static String plateError(String two, String three, String region) {
        if (!two.matches("\\d{2}") || !three.matches("\\d{3}") || !region.matches("\\d{2}"))
            return "پلاک خودرو کامل نیست.";
        return null;
    }

    private static String barcodeError(String barcode) {
        return barcode.isEmpty() || barcode.matches("\\d{8,10}") ? null : "بارکد کارت خودرو نامعتبر است.";
    }

    /** An IKCO vehicle, found in the registry by its chassis number. */
    private Object addIkcoCar(StubServer.Request r) throws JSONException {
        JSONObject b = r.body;
        String mobile = b.optString("MobileNumber");
        if (mobile.isEmpty()) return StubServer.fail("شماره موبایل ارسال نشده است.", JSONObject.NULL);
        String error = plateError(b.optString("PlateSec"), b.optString("PlateThr"), b.optString("PlateRegion"));
        if (error == null) error = barcodeError(b.optString("CrdBarcd"));
        if (error != null) return StubServer.fail(error, JSONObject.NULL);
        JSONObject registry = registryByChassis(b.optString("ChassisNum"));
        if (registry == null) return StubServer.fail("خودرویی با این شماره شاسی یافت نشد.", JSONObject.NULL);
        for (JSONObject car : carsOf(mobile)) {
            if (car.optString("VIN").equals(registry.getString("VIN")))
                return StubServer.fail("این خودرو قبلاً ثبت شده است.", JSONObject.NULL);
        }
        JSONObject car = ikcoCar(registry, mobile);
        car.put("TwoNumPelak", b.optString("PlateSec"));
        car.put("AlphabetPelak", b.optString("PlateAlph"));
        car.put("ThreeNumPelak", b.optString("PlateThr"));
        car.put("RegionPelak", b.optString("PlateRegion"));
        car.put("DcvhCrdBarcd", b.optString("CrdBarcd"));
        carsOf(mobile).add(car);
        return StubServer.ok(new JSONArray().put(new JSONObject().put("Id", car.getString("Id"))));
    }

    private Object updateIkcoCar(StubServer.Request r) throws JSONException {
        JSONObject b = r.body;
        JSONObject car = carById(b.optString("MobileNumber"), b.optString("UserCarId"));
        if (car == null) return StubServer.fail("خودرو یافت نشد.", JSONObject.NULL);
        String error = plateError(b.optString("PlateSec"), b.optString("PlateThr"), b.optString("PlateRegion"));
        if (error == null) error = barcodeError(b.optString("CrdBarcd"));
        if (error != null) return StubServer.fail(error, JSONObject.NULL);
        car.put("TwoNumPelak", b.optString("PlateSec"));
        car.put("AlphabetPelak", b.optString("PlateAlph"));
        car.put("ThreeNumPelak", b.optString("PlateThr"));
        car.put("RegionPelak", b.optString("PlateRegion"));
        car.put("DcvhCrdBarcd", b.optString("CrdBarcd"));
        return StubServer.ok(new JSONArray());
    }

    /** A vehicle of another make, described by its model and package; with CcvhCvh it is an edit. */
    private Object saveOtherCar(StubServer.Request r) throws JSONException {
        JSONObject b = r.body;
        String mobile = b.optString("MobileNumber");
        String error = plateError(b.optString("CcvhPlateSec"), b.optString("CcvhPlateThr"), b.optString("CcvhPlateReg"));
        if (error == null) error = barcodeError(b.optString("CcvhCrdBarcd"));
        if (error != null) return StubServer.fail(error, JSONObject.NULL);
        JSONObject tip = null;
        JSONArray tips = seed.getJSONArray("tips");
        for (int i = 0; i < tips.length(); i++) {
            JSONObject t = tips.getJSONObject(i);
            if (t.getString("CvtpVtp").equals(b.optString("CvtpVtp")) && t.getString("CvtpCvmdVmd").equals(b.optString("CcvhCvmdVmd")))
                tip = t;
        }
        if (tip == null) return StubServer.fail("مدل و تیپ خودرو با هم نمی‌خوانند.", JSONObject.NULL);
        JSONObject car = b.has("CcvhCvh") ? carById(mobile, b.optString("CcvhCvh")) : null;
        if (b.has("CcvhCvh") && car == null) return StubServer.fail("خودرو یافت نشد.", JSONObject.NULL);
        if (car == null) {
            String chassis = b.optString("Chs").trim().toUpperCase(Locale.ROOT);
            if (chassis.length() != 8 && chassis.length() != 17)
                return StubServer.fail("شماره شاسی نامعتبر است.", JSONObject.NULL);
            car = new JSONObject();
            String id = String.valueOf(nextId.incrementAndGet());
            car.put("Id", id);
            car.put("CcvhCvh", id);
            car.put("MobileNumber", mobile);
            car.put("VIN", chassis);
            car.put("ChasisNumber", chassis.substring(chassis.length() - 8));
            car.put("IsIKCO", "0");
            car.put("State", 1);
            car.put("IkcoExpireDate", "0");
            car.put("IkcoGuarantyDistance", "0");
            carsOf(mobile).add(car);
        }
        String brand = "";
        JSONArray models = seed.getJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            if (models.getJSONObject(i).getString("CvmdVmd").equals(tip.getString("CvtpCvmdVmd")))
                brand = models.getJSONObject(i).getString("CvmdCvmdVmd");
        }
        car.put("VehicleName", tip.getString("CvtpTipDesc"));
        car.put("GctpGrpCd", brand);
        car.put("CTP", tip.getString("CvtpCvmdVmd"));
        car.put("CcvhCvmdVmd", tip.getString("CvtpCvmdVmd"));
        car.put("CvtpYear", tip.getString("CvtpYear"));
        car.put("CvtpTipDesc", tip.getString("CvtpTipDesc"));
        car.put("CvtpZaldatoTipId", tip.getString("CvtpZaldatoTipId"));
        car.put("TwoNumPelak", b.optString("CcvhPlateSec"));
        car.put("AlphabetPelak", b.optString("CcvhPlateAlph"));
        car.put("ThreeNumPelak", b.optString("CcvhPlateThr"));
        car.put("RegionPelak", b.optString("CcvhPlateReg"));
        car.put("DcvhCrdBarcd", b.optString("CcvhCrdBarcd"));
        return StubServer.ok(new JSONArray().put(new JSONObject().put("Id", car.getString("Id"))));
    }

    private Object deleteCar(StubServer.Request r) {
        List<JSONObject> list = carsOf(r.body.optString("MobileNumber"));
        JSONObject car = carById(r.body.optString("MobileNumber"), r.body.optString("UserCarId"));
        if (car == null) return StubServer.fail("خودرو یافت نشد.", JSONObject.NULL);
        list.remove(car);
        return StubServer.ok(new JSONArray());
    }

    // ---------------------------------------------------------------- catalog

    private Object models(StubServer.Request r) throws JSONException {
        return StubServer.ok(filter(seed.getJSONArray("models"), "CvmdCvmdVmd", r.body.optString("CvmdCvmdVmd")));
    }

    private Object yearsAndTips(StubServer.Request r) throws JSONException {
        JSONArray tips = filter(seed.getJSONArray("tips"), "CvtpCvmdVmd", r.body.optString("CvtpCvmdVmd"));
        JSONArray years = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < tips.length(); i++) {
            String year = tips.getJSONObject(i).getString("CvtpYear");
            if (!seen.contains(year)) {
                seen.add(year);
                years.put(new JSONObject().put("CvtpYear", year));
            }
        }
        return StubServer.ok(new JSONObject().put("CarYears", years).put("CarTips", tips));
    }

    private static JSONArray filter(JSONArray rows, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) out.put(rows.getJSONObject(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- golden card, documents

    private Object goldenCard(StubServer.Request r) throws JSONException {
        JSONObject registry = registryByChassis(r.body.optString("P_CHS"));
        if (registry == null) return StubServer.fail("خودرویی با این شماره شاسی یافت نشد.", JSONObject.NULL);
        JSONObject card = registry.optJSONObject("goldenCard");
        if (card == null) {
            JSONObject reply = StubServer.ok(JSONObject.NULL);
            reply.put("Message", "این خودرو کارت طلایی ندارد.");
            return reply;
        }
        String vin = registry.getString("VIN");
        return StubServer.ok(new JSONObject(card.toString()).put("DemdGchsChs", vin.substring(vin.length() - 8)));
    }

    private String documentPath(JSONObject doc) throws JSONException {
        return "/vehicle/Docs/" + doc.getString("Id") + "." + doc.getString("DocFormat");
    }

    private Object documents(StubServer.Request r) throws JSONException {
        JSONObject registry = registryByChassis(r.body.optString("chassisNumber"));
        if (registry == null) return StubServer.fail("خودرویی با این شماره شاسی یافت نشد.", new JSONArray());
        JSONArray out = new JSONArray();
        JSONArray docs = registry.getJSONArray("docs");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = new JSONObject(docs.getJSONObject(i).toString());
            doc.put("DocPath", server.url() + documentPath(doc));
            out.put(doc);
        }
        return StubServer.ok(out);
    }

    /** Each document as a small PDF naming it. */
    private void registerDocumentFiles() throws JSONException {
        JSONArray registry = seed.getJSONArray("registry");
        for (int i = 0; i < registry.length(); i++) {
            JSONArray docs = registry.getJSONObject(i).getJSONArray("docs");
            for (int j = 0; j < docs.length(); j++) {
                JSONObject doc = docs.getJSONObject(j);
                String body = "%PDF-1.4\n% " + doc.getString("Name") + " (" + registry.getJSONObject(i).getString("VIN") + ")\n%%EOF\n";
                server.route(documentPath(doc), req -> new StubServer.Reply(200, "application/pdf", body));
            }
        }
    }

    // ---------------------------------------------------------------- IKCO card

    private Object cardInfo(StubServer.Request r) throws JSONException {
        JSONObject registry = registryByChassis(r.body.optString("CHASSISNUMEBR"));
        JSONObject card = registry == null ? null : registry.optJSONObject("card");
        if (card == null) return StubServer.fail("برای این خودرو ورالکارت صادر نشده است.", JSONObject.NULL);
        return StubServer.ok(new JSONObject().put("PAN", card.getString("PAN")).put("EXPIRE_DATE", card.getString("EXPIRE_DATE")));
    }

    private Object controlPassword(StubServer.Request r) throws JSONException {
        JSONObject card = cards.get(r.body.optString("Pan"));
        if (card == null) return StubServer.fail("کارت یافت نشد.", JSONObject.NULL);
        return StubServer.ok(card.getString("Pin").equals(r.body.optString("Pin")));
    }

    /** The PIN sent must be the current one; the answer is a new PIN made for the card. */
    private Object changePassword(StubServer.Request r) throws JSONException {
        JSONObject card = cards.get(r.body.optString("Pan"));
        if (card == null) return StubServer.fail("کارت یافت نشد.", JSONObject.NULL);
        if (!card.getString("Pin").equals(r.body.optString("Pin")))
            return StubServer.fail("رمز فعلی کارت صحیح نیست.", JSONObject.NULL);
        String pin = String.valueOf(1000 + RANDOM.nextInt(9000));
        card.put("Pin", pin);
        return StubServer.ok(pin);
    }

    private Object cardHistory(StubServer.Request r) throws JSONException {
        JSONObject card = cards.get(r.body.optString("Pan"));
        if (card == null || !card.getString("Pin").equals(r.body.optString("Pin")))
            return StubServer.fail("کارت یا رمز آن صحیح نیست.", new JSONArray());
        return StubServer.ok(card.getJSONArray("history"));
    }
}
