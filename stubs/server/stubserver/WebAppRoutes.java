package stubserver;

/**
 * The web wrapper's web app: its home page at /app/. The page asks for the position
 * (geolocation) and for the camera, and shows the scanned code the wrapper hands back through
 * window.onScanResult.
 */
final class WebAppRoutes {

    static final String HOME = "/app";

    private WebAppRoutes() {
    }

    static void register(StubServer server) {
        server.route(HOME, request -> new StubServer.Reply(200, "text/html; charset=utf-8", page()));
    }

    private static String page() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>isaco</title></head><body>"
                + "<h1 id=\"title\">isaco</h1>"
                + "<p>Position: <span id=\"position\">-</span></p>"
                + "<p>Code: <span id=\"code\">-</span></p>"
                + "<button id=\"locate\" onclick=\"navigator.geolocation.getCurrentPosition(function(p){"
                + "document.getElementById('position').textContent=p.coords.latitude+','+p.coords.longitude;});\">Locate</button>"
                + "<button id=\"scan\" onclick=\"navigator.mediaDevices.getUserMedia({video:true})"
                + ".then(function(s){window.localStream=s;});\">Scan</button>"
                + "<script>window.onScanResult=function(c){document.getElementById('code').textContent=c;};</script>"
                + "</body></html>";
    }
}
