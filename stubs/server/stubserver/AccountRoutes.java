/*
 * AccountRoutes: the stub server's answers for the main version's histories, bills, score,
 * profile, messages, part checks and price lists, from state it keeps and from
 * stubs/server/seed-account.json:
 *   /Scus/GetScussAll          the agents of seed.json (service agents; JustEnable "1": not the
 *                              deleted ones)
 *   /car/GetBillReport         the repair bills of a chassis (its last 8 characters) at an agent
 *                              (Scus) or of the owner's mobile; each bill has a page, /car/Bill/<seq>
 *   /Lng/Score                 the caller's score changes
 *   /Lng/GetCity               the cities of a province (the list the app ships, src/main/assets/shahr.xml)
 *   /Lng/SaveProfile           stores the caller's profile (the one HomeRoutes' /Lng/EditProfile gives)
 *   /Lng/GetMessages           the caller's messages (HomeRoutes' list), with the date each was seen
 *   /WS/Lgn/SeenMessageV1      marks a message seen by the caller and gives the date
 *   /Othr/FncGoodsOriginality  checks a part serial against the serials of the seed parts and
 *                              counts the checks of each serial
 *   /V1/GetCars, /V1/GetGggWithWvmv2, /V1/GetGSGWithWvmv2, /V1/GetPartPriceByGdm,
 *   /V1/GetPartPricev2, /V1/SearchPartPriceByDesc, /V1/GetChInfo, /Goods/GetDetailGood
 *                              the part price lists, from the seed catalogue
 *   /V1/GetOjrat               an agent's wages for a vehicle (by its VIN's car group)
 *   /Images/Messages/<n>.png   a picture for messages and pushes
 * Calls that name a user (Clm, MobileNumber) are answered for the member the Stoken header (or the
 * MobileNumber) belongs to. Tests reach the kept state through AccountRoutes.of(server).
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AccountRoutes {

    public static final String SEED_FILE = "stubs/server/seed-account.json";
    /** The cities the app ships (province id "sid"), which /Lng/GetCity answers from. */
    public static final String CITIES_FILE = "src/main/assets/shahr.xml";
    private static final String UNKNOWN_USER = "کاربر یافت نشد.";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Map<StubServer, AccountRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    private final JSONObject seed;
    private final JSONArray agents;
    /** serial -> how many times it was checked. */
    private final Map<String, Integer> checks = new ConcurrentHashMap<>();
    /** The originality checks received, oldest first (their request bodies). */
    private final List<JSONObject> inquiries = new CopyOnWriteArrayList<>();
    /** "clm/CpntPnt" -> the date the member first saw the message. */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    private AccountRoutes(StubServer server, JSONObject seed, JSONArray agents) {
        this.server = server;
        this.seed = seed;
        this.agents = agents;
    }

    static void register(StubServer server) {
        JSONObject seed;
        JSONArray agents;
        try {
            seed = StubServer.seed(SEED_FILE);
            agents = StubServer.seed(StubServer.SEED_FILE).getJSONArray("agents");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_FILE + ": " + e.getMessage(), e);
        }
        AccountRoutes r = new AccountRoutes(server, seed, agents);
        BY_SERVER.put(server, r);
        server.route("/Scus/GetScussAll", r::agents);
        server.route("/car/GetBillReport", r::bills);
        server.route("/Lng/Score", r::scores);
        server.route("/Lng/GetCity", r::cities);
        server.route("/Lng/SaveProfile", r::saveProfile);
        server.route("/Lng/GetMessages", r::messages);
        server.route("/WS/Lgn/SeenMessageV1", r::seenMessage);
        server.route("/Othr/FncGoodsOriginality", r::originality);
        server.route("/V1/GetCars", req -> StubServer.ok(new JSONArray(seed.getJSONArray("cars").toString())));
        server.route("/V1/GetGggWithWvmv2", r::partGroups);
        server.route("/V1/GetGSGWithWvmv2", r::partNames);
        server.route("/V1/GetPartPriceByGdm", r::partByNumber);
        server.route("/V1/GetPartPricev2", r::partsByName);
        server.route("/V1/SearchPartPriceByDesc", r::partsByText);
        server.route("/V1/GetChInfo", r::chassisInfo);
        server.route("/Goods/GetDetailGood", r::partDetail);
        server.route("/V1/GetOjrat", r::wages);
        try {
            JSONArray bills = seed.getJSONArray("bills");
            for (int i = 0; i < bills.length(); i++) {
                JSONObject bill = bills.getJSONObject(i);
                server.route("/car/Bill/" + bill.getString("DrcdDealerSeq"), page -> r.billPage(bill));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 1; i <= 3; i++) {
            Color color = new Color[]{Color.BLUE, Color.ORANGE, Color.GREEN}[i - 1];
            server.route("/Images/Messages/" + i + ".png", req -> new StubServer.Reply(200, "image/png", png(color)));
        }
    }

    /** The issue-7 routes of this server (their state). */
    public static AccountRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** How many times this serial was checked. */
    public int checks(String serial) {
        return checks.getOrDefault(serial, 0);
    }

    /** The originality checks received (request bodies), oldest first. */
    public List<JSONObject> inquiries() {
        return inquiries;
    }

    /**
     * Sends a message (Title, Body, and when not plain CpacType 2 link / 3 update / 4 screen with
     * CpacAddr, Image) to a member (Clm; 0 = everyone): it joins the home seed's messages, which
     * /Lng/MessageStCnt counts. Returns its CpntPnt.
     */
    public int send(JSONObject message) throws JSONException {
        HomeRoutes home = HomeRoutes.of(server);
        synchronized (home) {
            JSONArray messages = home.messages();
            int id = 1;
            for (int i = 0; i < messages.length(); i++)
                id = Math.max(id, messages.getJSONObject(i).getInt("CpntPnt") + 1);
            JSONObject copy = new JSONObject(message.toString()).put("CpntPnt", id).put("_readBy", new JSONArray());
            if (!copy.has("SendDate"))
                copy.put("SendDate", now());
            messages.put(copy);
            return id;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 16, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The member the call is from, if the Clm it sends (when it sends one) is that member's. */
    private StubServer.Member caller(StubServer.Request r) {
        StubServer.Member m = server.member(r);
        if (m == null || (r.body.has("Clm") && r.body.optLong("Clm") != m.clm)) return null;
        return m;
    }

    private JSONObject agent(String code) throws JSONException {
        for (int i = 0; i < agents.length(); i++)
            if (agents.getJSONObject(i).optString("ScusCus").equals(code)) return agents.getJSONObject(i);
        return null;
    }

    /** The car group of a VIN or chassis number (its last characters), or null. */
    private String carGroupOf(String chassis) throws JSONException {
        if (chassis == null || chassis.trim().length() < 8) return null;
        JSONArray rows = seed.getJSONArray("chassis");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("VIN").endsWith(chassis.trim().toUpperCase(Locale.ROOT)))
                return rows.getJSONObject(i).getString("GRP_CD");
        return null;
    }

    private String carName(String code) throws JSONException {
        JSONArray cars = seed.getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++)
            if (cars.getJSONObject(i).getString("WVM_WVM").equals(code)) return cars.getJSONObject(i).getString("WVM_DES");
        return "";
    }

    private static boolean fits(JSONObject part, String car) throws JSONException {
        JSONArray cars = part.getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++)
            if (cars.getString(i).equals(car)) return true;
        return false;
    }

    private String groupOf(String gsg) throws JSONException {
        JSONArray names = seed.getJSONArray("partNames");
        for (int i = 0; i < names.length(); i++)
            if (names.getJSONObject(i).getString("WGSG_GSG").equals(gsg)) return names.getJSONObject(i).getString("group");
        return "";
    }

    private JSONObject partByCode(String code) throws JSONException {
        JSONArray parts = seed.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++)
            if (parts.getJSONObject(i).getString("Gdm").equals(code)) return parts.getJSONObject(i);
        return null;
    }

    /** A price list row: the part's number, car group name, name, maker and price. */
    private JSONObject priceRow(JSONObject part, String car) throws JSONException {
        return new JSONObject().put("WgdsGds", part.getString("Gdm")).put("CggrDesc", carName(car))
                .put("WgdsFarDes", part.getString("WgdsFarDes")).put("NAME_CONT", part.optString("NAME_CONT"))
                .put("Price", part.getString("Price"));
    }

    // ---------------------------------------------------------------- agents and bills

    private Object agents(StubServer.Request r) throws JSONException {
        boolean enabledOnly = "1".equals(r.body.optString("JustEnable"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            if (a.optInt("agentType") != 1 || (enabledOnly && "D".equals(a.optString("RecordType")))) continue;
            out.put(new JSONObject().put("ScusCus", a.optString("ScusCus")).put("Nam", a.optString("Nam"))
                    .put("ScusAdr", a.optString("ScusAdr")).put("PeAttNameCit", a.optString("PeAttNameCit")));
        }
        return StubServer.ok(out);
    }

    private Object bills(StubServer.Request r) throws JSONException {
        String chassis = r.body.optString("GchsChs");
        String agent = r.body.optString("Scus");
        String mobile = r.body.optString("MobileNumber");
        if (chassis.length() != 8) return StubServer.fail("شماره شاسی نامعتبر است.", new JSONArray());
        if (agent.isEmpty() && mobile.isEmpty())
            return StubServer.fail("کد نمایندگی یا شماره موبایل لازم است.", new JSONArray());
        JSONArray bills = seed.getJSONArray("bills");
        JSONArray out = new JSONArray();
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (!bill.getString("VIN").endsWith(chassis)) continue;
            if (!agent.isEmpty() ? !agent.equals(bill.getString("Scus")) : !mobile.equals(bill.getString("MobileNumber")))
                continue;
            out.put(new JSONObject().put("URL", server.url() + "/car/Bill/" + bill.getString("DrcdDealerSeq"))
                    .put("DrcdExtDte", bill.getString("DrcdExtDte")).put("DrcdDealerSeq", bill.getString("DrcdDealerSeq")));
        }
        return StubServer.ok(out);
    }

    private Object billPage(JSONObject bill) throws JSONException {
        StringBuilder rows = new StringBuilder();
        long total = 0;
        JSONArray items = bill.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            total += item.getLong("price");
            rows.append("<tr><td>").append(item.getString("desc")).append("</td><td>").append(item.getLong("price")).append("</td></tr>");
        }
        JSONObject agent = agent(bill.getString("Scus"));
        return new StubServer.Reply(200, HTML, "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>صورتحساب "
                + bill.getString("DrcdDealerSeq") + "</title></head><body><h1>صورتحساب " + bill.getString("DrcdDealerSeq")
                + "</h1><p>" + (agent == null ? "" : agent.optString("Nam")) + " - " + bill.getString("DrcdExtDte")
                + "</p><table>" + rows + "</table><p id=\"total\">" + total + "</p></body></html>");
    }

    // ---------------------------------------------------------------- score, cities, profile

    private Object scores(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, new JSONArray());
        JSONArray history = seed.getJSONObject("scoreHistory").optJSONArray(String.valueOf(m.clm));
        return StubServer.ok(history == null ? new JSONArray() : new JSONArray(history.toString()));
    }

    private Object cities(StubServer.Request r) throws IOException, JSONException {
        String province = r.body.optString("Prov");
        if (province.isEmpty()) return StubServer.fail("استان مشخص نشده است.", new JSONArray());
        Matcher city = Pattern.compile("<shahr id=\"(\\d+)\" sid=\"(\\d+)\" name=\"([^\"]+)\"").matcher(read(CITIES_FILE));
        JSONArray out = new JSONArray();
        while (city.find())
            if (city.group(2).equals(province))
                out.put(new JSONObject().put("CityCode", city.group(1)).put("CityDes", city.group(3)));
        return StubServer.ok(out);
    }

    private Object saveProfile(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, new JSONArray());
        JSONObject b = r.body;
        if (b.optString("Nam").trim().isEmpty() || b.optString("Fml").trim().isEmpty())
            return StubServer.fail("نام و نام خانوادگی را وارد نمایید.", new JSONArray());
        String email = b.optString("Email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return StubServer.fail("آدرس ایمیل نامعتبر است.", new JSONArray());
        HomeRoutes home = HomeRoutes.of(server);
        synchronized (home) {
            JSONObject profile = home.profile(m);
            for (String key : new String[]{"Nam", "Fml", "BrtDte", "Prov", "Cit", "IsDeaf", "Email"})
                profile.put(key, b.optString(key));
            profile.put("Sex", b.optInt("Sex"));
        }
        m.name = b.optString("Nam");
        m.family = b.optString("Fml");
        return StubServer.ok(new JSONArray());
    }

    // ---------------------------------------------------------------- messages

    private JSONObject messageFor(StubServer.Member m, int id) throws JSONException {
        JSONArray messages = HomeRoutes.of(server).messages();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            long to = message.optLong("Clm");
            if (message.getInt("CpntPnt") == id && (to == 0 || to == m.clm)) return message;
        }
        return null;
    }

    private Object messages(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, new JSONArray());
        HomeRoutes home = HomeRoutes.of(server);
        JSONArray out = new JSONArray();
        synchronized (home) {
            JSONArray messages = home.messages();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                long to = message.optLong("Clm");
                if (to != 0 && to != m.clm) continue;
                String id = String.valueOf(message.getInt("CpntPnt"));
                String image = message.optString("Image");
                out.put(new JSONObject().put("CpntPnt", id).put("subj", message.optString("Title"))
                        .put("cont", message.optString("Body")).put("CpacType", message.optInt("CpacType", 1))
                        .put("CpacAddr", message.optString("CpacAddr")).put("MsgType", message.optString("MsgType", "1"))
                        .put("CpacId", message.optString("CpacId")).put("MsgColor", message.optString("MsgColor"))
                        .put("img", image.isEmpty() ? "" : server.url() + image)
                        .put("sendDate", message.optString("SendDate"))
                        .put("viewDte", seen.containsKey(m.clm + "/" + id) ? seen.get(m.clm + "/" + id) : JSONObject.NULL));
            }
        }
        return StubServer.ok(out);
    }

    private Object seenMessage(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, JSONObject.NULL);
        HomeRoutes home = HomeRoutes.of(server);
        String date;
        synchronized (home) {
            JSONObject message = messageFor(m, r.body.optInt("CpntPnt", -1));
            if (message == null) return StubServer.fail("پیام یافت نشد.", JSONObject.NULL);
            String key = m.clm + "/" + message.getInt("CpntPnt");
            date = seen.computeIfAbsent(key, k -> now());
            JSONArray readBy = message.getJSONArray("_readBy");
            boolean read = false;
            for (int i = 0; i < readBy.length(); i++) read |= readBy.optLong(i) == m.clm;
            if (!read) readBy.put(m.clm);
        }
        JSONObject row = new JSONObject().put("CpntPnt", r.body.optInt("CpntPnt")).put("ViewDte", new JSONArray().put(date));
        return StubServer.ok(new JSONObject().put("SeenMessageV1", new JSONArray().put(row)));
    }

    // ---------------------------------------------------------------- parts

    private Object originality(StubServer.Request r) throws JSONException {
        inquiries.add(r.body);
        String serial = r.body.optString("P_MSG").trim();
        if (!serial.matches("\\d{16}")) return StubServer.fail("سریال قطعه باید ۱۶ رقم باشد.", JSONObject.NULL);
        JSONArray parts = seed.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            JSONArray serials = part.getJSONArray("serials");
            for (int j = 0; j < serials.length(); j++) {
                if (!serials.getString(j).equals(serial)) continue;
                int count = checks.merge(serial, 1, Integer::sum);
                String result = "قطعه «" + part.getString("WgdsFarDes") + "» با شماره فنی " + part.getString("Gdm")
                        + " اصل است.\r" + (count == 1 ? "این سریال برای نخستین بار استعلام شد."
                        : "این سریال " + count + " بار استعلام شده است.");
                return StubServer.ok(new JSONObject().put("result", result));
            }
        }
        checks.merge(serial, 1, Integer::sum);
        return StubServer.fail("سریال " + serial + " در سامانه ثبت نشده است؛ این قطعه اصل نیست.", JSONObject.NULL);
    }

    private Object partGroups(StubServer.Request r) throws JSONException {
        String car = r.body.optString("Wvm");
        JSONArray groups = seed.getJSONArray("partGroups");
        JSONArray parts = seed.getJSONArray("parts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            for (int j = 0; j < parts.length(); j++) {
                JSONObject part = parts.getJSONObject(j);
                if (fits(part, car) && groupOf(part.getString("Gsg")).equals(group.getString("WGGR_GGR"))) {
                    out.put(new JSONObject(group.toString()));
                    break;
                }
            }
        }
        return StubServer.ok(out);
    }

    private Object partNames(StubServer.Request r) throws JSONException {
        String group = r.body.optString("Id");
        String car = r.body.optString("Wvm");
        JSONArray names = seed.getJSONArray("partNames");
        JSONArray parts = seed.getJSONArray("parts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            JSONObject name = names.getJSONObject(i);
            if (!name.getString("group").equals(group)) continue;
            for (int j = 0; j < parts.length(); j++) {
                JSONObject part = parts.getJSONObject(j);
                if (fits(part, car) && part.getString("Gsg").equals(name.getString("WGSG_GSG"))) {
                    out.put(new JSONObject().put("WGSG_GSG", name.getString("WGSG_GSG")).put("WGSG_DES", name.getString("WGSG_DES")));
                    break;
                }
            }
        }
        if (out.length() == 0) return StubServer.fail("قطعه‌ای در این گروه برای این خودرو یافت نشد.", new JSONArray());
        return StubServer.ok(out);
    }

    private Object partByNumber(StubServer.Request r) throws JSONException {
        JSONObject part = partByCode(r.body.optString("Gdm").trim());
        JSONArray out = new JSONArray();
        if (part != null)
            out.put(new JSONObject().put("Gdm", part.getString("Gdm")).put("WgdsFarDes", part.getString("WgdsFarDes"))
                    .put("Price", part.getString("Price")));
        return StubServer.ok(out);
    }

    private Object partsByName(StubServer.Request r) throws JSONException {
        String gsg = r.body.optString("Gsg");
        String car = r.body.optString("CarCode");
        if (gsg.isEmpty() || car.isEmpty()) return StubServer.fail("نام قطعه و گروه خودرو را انتخاب نمایید.", new JSONArray());
        JSONArray parts = seed.getJSONArray("parts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (part.getString("Gsg").equals(gsg) && fits(part, car)) out.put(priceRow(part, car));
        }
        return StubServer.ok(out);
    }

    private Object partsByText(StubServer.Request r) throws JSONException {
        String car = r.body.optString("CarCode");
        if (car.isEmpty()) car = carGroupOf(r.body.optString("Gchs"));
        String text = r.body.optString("Des").trim();
        if (car == null || car.isEmpty()) return StubServer.fail("خودرو مشخص نیست.", new JSONArray());
        if (text.length() < 3) return StubServer.fail("حداقل سه حرف از نام قطعه را وارد نمایید.", new JSONArray());
        JSONArray parts = seed.getJSONArray("parts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (fits(part, car) && part.getString("WgdsFarDes").contains(text)) out.put(priceRow(part, car));
        }
        return StubServer.ok(out);
    }

    private Object chassisInfo(StubServer.Request r) throws JSONException {
        String chassis = r.body.optString("Gchs").trim().toUpperCase(Locale.ROOT);
        String group = carGroupOf(chassis);
        if (group == null) return StubServer.fail("شماره شاسی یافت نشد.", JSONObject.NULL);
        return StubServer.ok(new JSONObject().put("GRP_CD", group).put("GCHS_CHS", chassis.substring(chassis.length() - 8)));
    }

    private Object partDetail(StubServer.Request r) throws JSONException {
        JSONObject part = partByCode(r.body.optString("goodCode"));
        if (part == null) return StubServer.fail("قطعه یافت نشد.", JSONObject.NULL);
        JSONObject detail = new JSONObject(part.getJSONObject("detail").toString());
        detail.put("GoodCode", part.getString("Gdm")).put("GoodName", part.getString("WgdsFarDes"));
        return StubServer.ok(detail);
    }

    // ---------------------------------------------------------------- wages

    private Object wages(StubServer.Request r) throws JSONException {
        JSONObject agent = agent(r.body.optString("Scus"));
        if (agent == null) return StubServer.fail("نمایندگی یافت نشد.", new JSONArray());
        String car = carGroupOf(r.body.optString("Gchs"));
        if (car == null) return StubServer.fail("شماره شاسی یافت نشد.", new JSONArray());
        JSONArray wages = seed.getJSONArray("wages");
        JSONArray out = new JSONArray();
        for (int i = 0; i < wages.length(); i++) {
            JSONObject wage = wages.getJSONObject(i);
            String price = wage.getJSONObject("prices").optString(car, "");
            if (price.isEmpty()) continue;
            out.put(new JSONObject().put("AgentCode", agent.getInt("ScusCus")).put("ScusName", agent.optString("Nam"))
                    .put("Price", price).put("GrprRpr", wage.getString("GrprRpr")).put("GrprDesc", wage.getString("GrprDesc"))
                    .put("GctpDesc", carName(car)));
        }
        return StubServer.ok(out);
    }
}
