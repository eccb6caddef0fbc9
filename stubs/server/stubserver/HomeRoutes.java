/*
 * HomeRoutes: the stub server's answers for the main version's home screen: news, the user's
 * score, the unread-messages count, plate letters with the support number, the profile, and the
 * two road-side web pages (/Emd/...Url give the app a page address made for the user; the stub
 * serves those pages too, and the subscription page's pay link stores a subscription and returns
 * to the app through isaco://home?Success=&Code=&Desc=). Seed: stubs/server/seed-home.json.
 * Calls that name a user (Clm, MobileNumber) are answered for the member the Stoken header (or
 * the MobileNumber) belongs to; an unknown user gets Success=false.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HomeRoutes {

    public static final String SEED_FILE = "stubs/server/seed-home.json";
    private static final String UNKNOWN_USER = "کاربر یافت نشد.";
    private static final String HTML = "text/html; charset=utf-8";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<StubServer, HomeRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();   // mobile -> profile
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();  // mobile -> tracking code

    private HomeRoutes(StubServer server, JSONObject seed) {
        this.server = server;
        this.seed = seed;
    }

    static void register(StubServer server) {
        JSONObject seed;
        try {
            seed = StubServer.seed(SEED_FILE);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed " + SEED_FILE + ": " + e.getMessage(), e);
        }
        HomeRoutes home = new HomeRoutes(server, seed);
        BY_SERVER.put(server, home);
        server.route("/home/GetNews", r -> StubServer.ok(new JSONArray(seed.getJSONArray("news").toString())));
        server.route("/Lng/LScore", home::score);
        server.route("/Lng/MessageStCnt", home::unread);
        server.route("/V1/AlphList", home::plates);
        server.route("/Lng/EditProfile", home::editProfile);
        server.route("/Emd/EncryptionZaldatoUrl", home::zaldatoUrl);
        server.route("/Emd/EncryptionZaldatoSubscriptionUrl", home::subscriptionUrl);
    }

    /** The home routes of this server (their state). */
    public static HomeRoutes of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** The member the call is from, if the Clm it sends (when it sends one) is that member's. */
    private StubServer.Member caller(StubServer.Request r) {
        StubServer.Member m = server.member(r);
        if (m == null || (r.body.has("Clm") && r.body.optLong("Clm") != m.clm)) return null;
        return m;
    }

    private Object score(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, new JSONArray());
        int points = seed.getJSONObject("scores").optInt(String.valueOf(m.clm), 0);
        return StubServer.ok(new JSONArray().put(new JSONObject().put("DCLM_CLM", m.clm).put("DCLM_CREDIT_P", points)));
    }

    private synchronized Object unread(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, JSONObject.NULL);
        JSONArray messages = seed.getJSONArray("messages");
        int all = 0;
        int unread = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            long to = message.optLong("Clm");
            if (to != 0 && to != m.clm) continue;
            all++;
            JSONArray readBy = message.getJSONArray("_readBy");
            boolean read = false;
            for (int j = 0; j < readBy.length(); j++) read |= readBy.optLong(j) == m.clm;
            if (!read) unread++;
        }
        JSONObject count = new JSONObject().put("unRead", unread).put("all", all);
        return StubServer.ok(new JSONObject().put("messageStCnt", new JSONArray().put(count)));
    }

    private Object plates(StubServer.Request r) throws JSONException {
        JSONObject reply = StubServer.ok(new JSONArray(seed.getJSONArray("plates").toString()));
        return reply.put("Phone", new JSONArray().put(seed.getString("supportPhone")));
    }

    private Object editProfile(StubServer.Request r) throws JSONException {
        StubServer.Member m = caller(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, new JSONArray());
        return StubServer.ok(new JSONArray().put(new JSONObject(profile(m).toString())));
    }

    /** The member's stored profile (made from the registration on first use); edit it in place. */
    public synchronized JSONObject profile(StubServer.Member m) throws JSONException {
        JSONObject profile = profiles.get(m.mobile);
        if (profile == null) {
            profile = new JSONObject()
                    .put("Id", profiles.size() + 1).put("Nam", m.name).put("Fml", m.family)
                    .put("Sex", 0).put("Prov", "").put("Cit", "").put("Email", "").put("BrtDte", "")
                    .put("Address", "").put("PostalCode", "").put("NationalCode", "")
                    .put("MobileNumber", m.mobile).put("MartialState", 0).put("IsDeaf", "2")
                    .put("Image", "").put("Vehicle", new JSONArray());
            profiles.put(m.mobile, profile);
        }
        return profile;
    }

    /** The users' messages (seed "messages", kept here); other parts read and add to them. */
    public JSONArray messages() throws JSONException {
        return seed.getJSONArray("messages");
    }

    /** The subscription tracking code paid for on this mobile's subscription page, or null. */
    public String subscription(String mobile) {
        return subscriptions.get(mobile);
    }

    private Object zaldatoUrl(StubServer.Request r) {
        StubServer.Member m = server.member(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, "");
        String path = "/Emd/Click/" + token();
        server.route(path, page -> new StubServer.Reply(200, HTML, page("امداد کلیک",
                "<p>درخواست امداد در محل برای " + m.mobile + "</p>")));
        return StubServer.ok(server.url() + path);
    }

    private Object subscriptionUrl(StubServer.Request r) {
        StubServer.Member m = server.member(r);
        if (m == null) return StubServer.fail(UNKNOWN_USER, "");
        String path = "/Emd/Subscription/" + token();
        server.route(path, page -> new StubServer.Reply(200, HTML, page("خرید اشتراک امداد",
                "<p>اشتراک یک ساله امداد خودرو برای " + m.mobile + "</p>"
                        + "<p><a id=\"pay\" href=\"" + server.url() + path + "/pay\">پرداخت</a></p>")));
        server.route(path + "/pay", pay -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            subscriptions.put(m.mobile, code);
            String back = "isaco://home?Success=true&Type=Subscription&Code=" + code + "&Desc="
                    + encode("اشتراک_امداد_یک_ساله_فعال_شد");
            return new StubServer.Reply(200, HTML, page("پرداخت موفق",
                    "<p><a id=\"back\" href=\"" + back + "\">بازگشت به برنامه</a></p>"
                            + "<script>location.href=document.getElementById('back').href;</script>"));
        });
        return StubServer.ok(server.url() + path);
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
