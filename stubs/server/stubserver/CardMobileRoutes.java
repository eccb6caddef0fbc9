/*
 * CardMobileRoutes: the card-mobile SOAP service of the older generation (WebService's URL6,
 * namespace http://app_ws_dev/CardMobileWS.wsdl), the operations of its start:
 *   fncSendSmsPassword(pMob)   makes a login code and "sends" it: printed and kept for lastCode(mobile)
 *   fncIsClubMember(pMob)      a greeting with the member's number for a registered member, nil otherwise
 *   prcSaveToken(pImei, pToken, pVin, pMob, pOs)  keeps the device's push token (token(imei))
 * Faults carry the service's message form "code@user text@operation".
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class CardMobileRoutes {

    public static final String PATH = "/CardMobileServices/CardMobileWSPort";
    public static final String NS = "http://app_ws_dev/CardMobileWS.wsdl";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<StubServer, CardMobileRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();             // mobile -> last code
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>(); // imei -> saved row

    private CardMobileRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        CardMobileRoutes part = new CardMobileRoutes(server);
        PARTS.put(server, part);
        Soap.operation(server, PATH, "fncSendSmsPassword", part::sendSmsPassword);
        Soap.operation(server, PATH, "fncIsClubMember", part::isClubMember);
        Soap.operation(server, PATH, "prcSaveToken", part::saveToken);
    }

    /** This part of a running server. */
    public static CardMobileRoutes of(StubServer server) {
        return PARTS.get(server);
    }

    /** The last login code "sent" to this mobile by fncSendSmsPassword, or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** What prcSaveToken keeps for this IMEI (pToken, pVin, pMob, pOs), or null. */
    public Map<String, String> token(String imei) {
        return tokens.get(imei);
    }

    /** A fault in the service's form: the user text between two '@'. */
    public static StubServer.Reply fault(String op, String text) {
        return Soap.fault("soap:Server", "ORA-20001@" + text + "@" + op);
    }

    private StubServer.Reply sendSmsPassword(Map<String, String> p) {
        String mobile = p.get("pMob");
        if (mobile == null || !mobile.matches("09\\d{9}")) {
            return fault("fncSendSmsPassword", "شماره موبایل معتبر نیست.");
        }
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return Soap.result(NS, "fncSendSmsPassword", code);
    }

    private StubServer.Reply isClubMember(Map<String, String> p) {
        String mobile = p.get("pMob");
        if (mobile == null || mobile.isEmpty()) return fault("fncIsClubMember", "شماره موبایل ارسال نشده است.");
        StubServer.Member m = server.member(mobile);
        return Soap.result(NS, "fncIsClubMember", m == null ? null
                : (m.name + " " + m.family).trim() + " عزیز، شما با شماره عضویت " + m.clm
                        + " عضو باشگاه مشتریان هستید.");
    }

    private StubServer.Reply saveToken(Map<String, String> p) {
        String imei = p.get("pImei");
        String token = p.get("pToken");
        if (imei == null || imei.isEmpty() || token == null || token.isEmpty()) {
            return fault("prcSaveToken", "شناسه دستگاه یا توکن ارسال نشده است.");
        }
        if (!"1".equals(p.get("pOs")) && !"2".equals(p.get("pOs"))) {
            return fault("prcSaveToken", "سیستم عامل نامعتبر است.");
        }
        Map<String, String> row = new HashMap<>(p);
        row.remove("pImei");
        tokens.put(imei, row);
        return Soap.response(NS, "prcSaveToken", "");
    }
}
