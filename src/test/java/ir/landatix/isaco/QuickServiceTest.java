/*
 * Tests the older quick service against the stub server's `QuickServiceRoutes`, in two forms. The
 * first is a web version in a WebView, where a shadow captures what the page would post. The test
 * replays that post over real HTTP, walks any forms, and feeds the resulting links back to the
 * screen's WebViewClient. The second is a native chain: the history report opens the order form,
 * the form sends the order and opens a pre-final screen, and that leads to payment or to the final
 * detail screen. The current order travels between these screens and back to the test through the
 * static `Template` entity. A stored mobile number, inserted before each test, makes the user
 * known.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import aftersales.Menu;
import database.DBAdapter;
import database.ISACODBAdapter;
import database.Mobile;
import quickservice.MemberServiceHistoryEntity;
import quickservice.QuickService;
import quickservice.QuickServiceFinal;
import quickservice.QuickServicePayment;
import quickservice.QuickServicePreFinal;
import quickservice.QuickServiceReport;
import stubserver.QuickServiceRoutes;
import utility.Template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's quick service: the web version and the native order chain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickServiceTest.ShadowPostingWebView.class)
public class QuickServiceTest extends ServerTest {

    /**
     * This mobile number is stored locally before every test and is expected back in the orders
     * the server receives.
     */
    private static final String MOBILE = "09121234567";

    /** The WebView as the test plays it: it keeps what the screen posts instead of loading it. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Filled by `postUrl` and read by the tests through `shadowOf(web)`.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Replaces the real `postUrl`, so nothing loads. The URL and the body decoded as UTF-8
            // are kept for tests to check and replay.
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private Application app;

    @Before
    public void storeMobile() {
        app = RuntimeEnvironment.getApplication();
        // Internet and network-state permissions are granted so the screens go online. The row
        // with id "1" holds the mobile number the screens read as the signed-in user.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Mobile mobile = new Mobile();
        mobile.setId("1");
        mobile.setMobile(MOBILE);
        new ISACODBAdapter(app).insertMobile(mobile);
    }

    /** The next screen started (permission requests left out), or null. */
    private static Intent next(Activity activity) {
        Intent next;
        do {
            // Drains the started intents, skipping any that have neither a component nor data.
            // Permission requests are of that kind, while a dial intent has data and is kept. The
            // method returns null once nothing is left.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getData() == null);
        return next;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts a form as the WebView would, and gives the page. */
    private static String post(String url, String body) throws Exception {
        // Sends a real HTTP POST with a form-encoded body to the stub server, then reads the
        // response byte by byte and decodes it as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) page.write(b);
        }
        return page.toString("UTF-8");
    }

    /** Submits the page's form (its hidden fields) as the WebView would, and gives the next page. */
    private static String submit(String page) throws Exception {
        // Only the first form's action is used, but the field pattern collects every `name="…"
        // value="…"` pair in the whole page.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(page);
        assertTrue(page, form.find());
        StringBuilder body = new StringBuilder();
        Matcher field = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) {
            body.append(body.length() == 0 ? "" : "&").append(field.group(1)).append('=')
                    .append(java.net.URLEncoder.encode(field.group(2).replace("&amp;", "&"), "UTF-8"));
        }
        return post(form.group(1), body.toString());
    }

    private static WebResourceRequest request(final String url) {
        // A minimal request for the `shouldOverrideUrlLoading` overload that takes a
        // `WebResourceRequest`: a main-frame GET with a user gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private QuickServiceReport report() {
        QuickServiceReport report = Robolectric.buildActivity(QuickServiceReport.class,
                new Intent(app, QuickServiceReport.class)).setup().get();
        // Gives the history time to load from the server before rows are read.
        settle(1500);
        return report;
    }

    /** The order form, opened from the report's first row, with location allowed (the phone is at 35.70, 51.40). */
    private QuickService orderForm() {
        QuickServiceReport report = report();
        ((ViewGroup) report.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.listbutton).performClick();
        QuickService form = Robolectric.buildActivity(QuickService.class, next(report)).setup().get();
        // Location is granted and the GPS fix is set after the form exists. The permission answer,
        // with request code 200, is then delivered by hand so the form reads the fix as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.70);
        here.setLongitude(51.40);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.onRequestPermissionsResult(200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle(1500);
        return form;
    }

    /** Ticks just the services at these positions in the multi-choice dialog and closes it. */
    private static void chooseServices(QuickService form, int... keep) {
        // The services spinner opens a multi-choice AlertDialog. Idling the looper lets its list
        // populate before rows are inspected.
        form.findViewById(R.id.spinner2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            boolean wanted = false;
            for (int k : keep) wanted |= k == i;
            // Clicks a row only when its checked state differs from what is wanted. If rows 0 to 3
            // start checked and `keep` is {0, 2}, only rows 1 and 3 are clicked.
            if (wanted != dialog.getListView().isItemChecked(i)) shadowOf(dialog.getListView()).performItemClick(i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Orders oil change and both filters for the first stored car, paid the payment spinner's way; the PreFinal intent. */
    private Intent placeOrder(int payment) {
        QuickService form = orderForm();
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        settle(1500);
        chooseServices(form, 0, 1, 2);
        ((Spinner) form.findViewById(R.id.spinner3)).setSelection(payment);
        ((EditText) form.findViewById(R.id.address)).setText("تهران، خیابان ولیعصر، پلاک ۵");
        form.findViewById(R.id.send).performClick();
        settle(2000);
        Intent next = next(form);
        // A successful send opens the pre-final screen and finishes the form. The caller starts
        // that screen from the returned intent.
        assertEquals(QuickServicePreFinal.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
        return next;
    }

    /** The 1 s pause after typing: the form's check reads the wall clock, its post the looper's. */
    private static void typingPause() {
        settle(600);
        advance(1000);
        settle(1500);
    }

    private QuickServicePreFinal preFinal(Intent intent) {
        QuickServicePreFinal screen = Robolectric.buildActivity(QuickServicePreFinal.class, intent).setup().get();
        settle(500);
        return screen;
    }

    private long orderCode() {
        // The order code is read from the shared `Template` entity, which the form updates when
        // the order is sent.
        return Long.parseLong(Template.getMemberServiceHistoryEntity().getCode());
    }

    /** java.util.Timer keeps wall-clock time: the test ends a period by starting that timer anew (its first tick is at once). */
    private static void endPeriod(QuickServicePreFinal screen, String timer, String start) throws Exception {
        // The timer field and the start method are looked up by name. If either is renamed in
        // `QuickServicePreFinal`, this fails at run time with a reflection exception.
        Field field = QuickServicePreFinal.class.getDeclaredField(timer);
        field.setAccessible(true);
        ((Timer) field.get(screen)).cancel();
        Method method = QuickServicePreFinal.class.getDeclaredMethod(start);
        method.setAccessible(true);
        method.invoke(screen);
        settle(1500);
    }

    // J136
    @Test
    public void webPageGetsTheEncryptedMobileAndHandlesLocationAndPhoneLinks() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        ((ViewGroup) menu.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.listbutton).performClick();
        Intent intent = next(menu);
        assertEquals(aftersales.QuickService.class.getName(), intent.getComponent().getClassName());
        aftersales.QuickService page = Robolectric.buildActivity(aftersales.QuickService.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf(web);
        // The page posts to the server root at once. `onPageFinished` is then called by hand,
        // because no page really loads.
        assertEquals(server.url() + "/", shadow.postedUrl);
        shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
        // The posted body is `startupData=` followed by URL-encoded JSON. The prefix is cut off
        // before decoding, and the auth token must Base64-decode to 128 bytes.
        JSONObject startup = new JSONObject(URLDecoder.decode(shadow.postedData.substring("startupData=".length()), "UTF-8"));
        assertEquals("Android", startup.getString("platform"));
        assertEquals(128, Base64.getDecoder().decode(startup.getString("authToken")).length);

        // Replaying the captured post lets the stub server record the same token and return the
        // site page that holds the phone link.
        String site = post(shadow.postedUrl, shadow.postedData);
        assertEquals(startup.getString("authToken"), QuickServiceRoutes.of(server).startups().get(0).getString("authToken"));
        Matcher call = Pattern.compile("href=\"(tel:[0-9]+)\"").matcher(site);
        assertTrue(site, call.find());
        // The screen handles a `tel:` link itself. It returns true and starts a dial intent with
        // the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, call.group(1)));
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(call.group(1), dial.getDataString());

        // Each flag starts at the opposite of the expected answer. The server's origin must
        // actively be allowed, and the other origin actively denied, for both asserts to pass.
        final AtomicBoolean[] allowed = {new AtomicBoolean(), new AtomicBoolean(true)};
        String[] origins = {server.url(), "https://other.example"};
        for (int i = 0; i < 2; i++) {
            final AtomicBoolean answer = allowed[i];
            shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt(origins[i], new GeolocationPermissions.Callback() {
                public void invoke(String origin, boolean allow, boolean retain) {
                    answer.set(allow);
                }
            });
        }
        assertTrue(allowed[0].get());
        assertFalse(allowed[1].get());

        ((aftersales.QuickService.JavaScriptInterface) shadow.getJavascriptInterface("Android")).goBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAStoredMobileTheSiteAsksToSignIn() throws Exception {
        // With the mobile row deleted, the startup data carries an empty token and the site
        // answers with a sign-in request.
        new ISACODBAdapter(app).getWritableDatabase().delete("mobile", null, null);
        aftersales.QuickService page = Robolectric.buildActivity(aftersales.QuickService.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
        JSONObject startup = new JSONObject(URLDecoder.decode(shadow.postedData.substring("startupData=".length()), "UTF-8"));
        assertEquals("", startup.getString("authToken"));
        assertTrue(post(shadow.postedUrl, shadow.postedData).contains("ابتدا با شماره موبایل"));
    }

    // J137
    @Test
    public void historyListsTheOrdersAndOneIsCancelled() {
        QuickServiceReport report = report();
        ViewGroup rows = report.findViewById(R.id.container);
        // The container holds four children, and rows 2 and 3 are orders.
        assertEquals(4, rows.getChildCount());
        View waiting = rows.getChildAt(2);
        assertTrue(((TextView) waiting.findViewById(R.id.status)).getText().toString().contains("در انتظار تایید"));
        assertTrue(((TextView) waiting.findViewById(R.id.code)).getText().toString().endsWith("1002"));
        assertTrue(((TextView) rows.getChildAt(3).findViewById(R.id.km)).getText().toString().endsWith("45200"));

        ((ViewGroup) waiting.findViewById(1002)).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("1002"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
        // The confirmed cancel sets the order's status to 3 on the server. The report then
        // restarts itself and finishes.
        assertEquals(3, QuickServiceRoutes.of(server).order(1002).status);
        assertEquals(app.getString(R.string.st_alert_quickservice_cancel), latestToast());
        assertEquals(QuickServiceReport.class.getName(), next(report).getComponent().getClassName());
        assertTrue(report.isFinishing());
    }

    @Test
    public void aCancelThatCannotReachTheServerIsNotReportedAsDone() {
        QuickServiceReport report = report();
        // The server is stopped only after the history has loaded, so the rows exist but the
        // cancel request fails. The user sees the connection-failed toast instead of the cancel
        // toast.
        server.stop();
        ViewGroup order = (ViewGroup) ((ViewGroup) report.findViewById(R.id.container)).getChildAt(2).findViewById(1002);
        order.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
        assertEquals(app.getString(R.string.st_alert_connectionfaild), latestToast());
    }

    // J138
    @Test
    public void orderAQuickServiceForAStoredCarAtThePlaceOnTheMap() {
        QuickService form = orderForm();
        // The map field shows the fix supplied by `orderForm` as "latitude | longitude".
        assertEquals("35.7 | 51.4", text(form, R.id.mapaddress));
        Spinner cars = form.findViewById(R.id.spinner1);
        assertEquals(3, cars.getCount());
        assertEquals("دنا پلاس (NAAS11HE2KJ654321)", cars.getItemAtPosition(2).toString());
        assertTrue(text(form, R.id.date).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));

        // Choosing a stored car fills the VIN and locks the field. The services spinner then shows
        // its "all items" entry.
        cars.setSelection(1);
        settle(1500);
        assertEquals("NAAM01CA5JK123456", text(form, R.id.vin));
        assertFalse(form.findViewById(R.id.vin).isEnabled());
        assertEquals(app.getString(R.string.st_all_item), ((Spinner) form.findViewById(R.id.spinner2)).getSelectedItem());
        chooseServices(form, 0, 2);
        ((Spinner) form.findViewById(R.id.spinner3)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.alertPay).getVisibility());
        ((EditText) form.findViewById(R.id.address)).setText("تهران، خیابان ولیعصر، پلاک ۵");
        form.findViewById(R.id.send).performClick();
        settle(2000);

        assertEquals(QuickServicePreFinal.class.getName(), next(form).getComponent().getClassName());
        QuickServiceRoutes.Order order = QuickServiceRoutes.of(server).order(orderCode());
        assertEquals(MOBILE, order.mobile);
        assertEquals("NAAM01CA5JK123456", order.chs);
        assertEquals("تهران، خیابان ولیعصر، پلاک ۵", order.address);
        assertEquals(2, order.payType);
        assertEquals(2, order.services.size());
        assertEquals(35.70, order.lat.doubleValue(), 1e-9);
        assertEquals(51.40, order.lon.doubleValue(), 1e-9);
        // A newly sent order has status 1 on the server, and the shared entity shows the
        // registered status.
        assertEquals(1, order.status);
        assertEquals(app.getString(R.string.registered), Template.getMemberServiceHistoryEntity().getStatus());
    }

    @Test
    public void servicesMustBeChosenUpToFiveWithTheOilChange() {
        QuickService form = orderForm();
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        settle(1500);
        ((EditText) form.findViewById(R.id.address)).setText("تهران");
        int[][] choices = {{0, 1, 2, 3, 4, 5}, {1, 2}, {}};
        int[] messages = {R.string.st_alert_up5service_selected, R.string.st_alert_roghan_notselected,
                R.string.st_alert_noservice_selected};
        // The first send uses the form's current selection and expects the more-than-five message.
        // Then {1, 2} gets the oil-change message and {} gets the no-service message. Each refusal
        // is a toast, and the form stays open.
        for (int i = 0; i < choices.length; i++) {
            if (i > 0) chooseServices(form, choices[i]);
            form.findViewById(R.id.send).performClick();
            assertEquals(app.getString(messages[i]), latestToast());
        }
        ((TextView) form.findViewById(R.id.date)).setText("1400/01/01 23:59"); // a day gone by
        form.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.st_alert_noappointment_faild_date), latestToast());
        assertNull(next(form));
    }

    @Test
    public void aTypedVinIsCheckedByTheServerBeforeItsServicesLoad() {
        QuickService form = orderForm();
        EditText vin = form.findViewById(R.id.vin);
        assertTrue(vin.isEnabled());
        // A VIN the server rejects produces a toast and keeps the services spinner disabled.
        vin.setText("ABC12345678901234");
        typingPause();
        assertTrue(latestToast().contains("شماره شاسی معتبر نیست"));
        assertFalse(form.findViewById(R.id.spinner2).isEnabled());

        // A lowercase VIN that the server accepts enables the services spinner and resets it to
        // "all items".
        vin.setText("naam01ca5jk999999");
        typingPause();
        assertTrue(form.findViewById(R.id.spinner2).isEnabled());
        assertEquals(app.getString(R.string.st_all_item), ((Spinner) form.findViewById(R.id.spinner2)).getSelectedItem());
    }

    @Test
    public void offlineTheFormStillOffersTheStoredCards() {
        // Stores a card record locally for the same mobile number. Its fields are separated by
        // `@`.
        new DBAdapter(app).insertContact("6037991234567890", MOBILE, "true@7777772@NAAB12345678@M1@x", "01", "0107", "12@b@345@11");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the form warns with the no-internet dialog but still lists cars
        // from local storage. The label uses the last `@` field and the chassis field, giving "x
        // (NAAB12345678)".
        shadowOf(network).setActiveNetworkInfo(null);
        QuickService form = Robolectric.buildActivity(QuickService.class).setup().get();
        assertEquals(app.getString(R.string.st_alert_nointernet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Spinner cars = form.findViewById(R.id.spinner1);
        assertEquals(2, cars.getCount());
        assertEquals("x (NAAB12345678)", cars.getItemAtPosition(1).toString());
    }

    // J139
    @Test
    public void confirmingTheOrderSendsADriverAndShowsIt() throws Exception {
        QuickServicePreFinal screen = preFinal(placeOrder(1));
        long code = orderCode();
        assertEquals("NAAM01CA5JK123456", text(screen, R.id.vin));
        assertEquals(app.getResources().getStringArray(R.array.paymentType)[1], text(screen, R.id.paymentType));
        TableLayout table = (TableLayout) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
        // The fee table is checked only by its row count. The price line must end with `fees[4]`
        // as the stub server computes it for this order.
        assertEquals(1 + 3 + 3, table.getChildCount());
        long[] fees = QuickServiceRoutes.of(server).fees(QuickServiceRoutes.of(server).order(code));
        assertTrue(text(screen, R.id.price).endsWith(": " + fees[4]));

        // Confirming sets the server status to 2 and opens the final screen with `checkMessage`
        // set. The shared entity then holds an image and the three ordered services.
        screen.findViewById(R.id.send).performClick();
        settle(2000);
        QuickServiceRoutes.Order order = QuickServiceRoutes.of(server).order(code);
        assertEquals(2, order.status);
        Intent next = next(screen);
        assertEquals(QuickServiceFinal.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("checkMessage", false));
        assertTrue(screen.isFinishing());
        MemberServiceHistoryEntity shown = Template.getMemberServiceHistoryEntity();
        assertNotNull(shown.getImage());
        assertEquals(3, shown.getServiceTypesList().size());
    }

    @Test
    public void theOrderIsCancelledByItsButtonOrAfterAnUnheededWarning() throws Exception {
        QuickServicePreFinal screen = preFinal(placeOrder(2));
        long first = orderCode();
        // The cancel button sets status 3 and shows the cancel toast.
        screen.findViewById(R.id.cancel).performClick();
        settle(1500);
        assertEquals(3, QuickServiceRoutes.of(server).order(first).status);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.st_alert_quickservice_cancel)));
        assertTrue(screen.isFinishing());

        screen = preFinal(placeOrder(2));
        long second = orderCode();
        // Ending the first period only shows the warning dialog, and the order stays at status 1.
        // Ending the dialog's period as well cancels the order (status 3) and finishes the screen.
        endPeriod(screen, "timer", "runTimer");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.st_alert_cancel_quickservice_timer), shadowOf(warning).getMessage().toString());
        assertEquals(1, QuickServiceRoutes.of(server).order(second).status);
        endPeriod(screen, "dialogTimer", "runDialogTimer");
        assertEquals(3, QuickServiceRoutes.of(server).order(second).status);
        assertTrue(screen.isFinishing());
    }

    // J140
    @Test
    public void payOnlineThroughTheGateway() throws Exception {
        QuickServicePreFinal preFinal = preFinal(placeOrder(0));
        long code = orderCode();
        // Payment position 0 sends the user to the payment screen instead of the final screen.
        preFinal.findViewById(R.id.send).performClick();
        settle(2000);
        Intent intent = next(preFinal);
        assertEquals(QuickServicePayment.class.getName(), intent.getComponent().getClassName());

        QuickServicePayment payment = Robolectric.buildActivity(QuickServicePayment.class, intent).setup().get();
        WebView web = payment.findViewById(R.id.webView);
        ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf(web);
        assertEquals(server.url() + QuickServiceRoutes.GATEWAY, shadow.postedUrl);
        shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
        long total = QuickServiceRoutes.of(server).fees(QuickServiceRoutes.of(server).order(code))[4];
        // The gateway post must carry the order's total from the stub's `fees(...)[4]` as
        // `Amount`, and the order code as `resNum`.
        assertTrue(shadow.postedData, shadow.postedData.contains("Amount=" + total + "&resNum=" + code + "&"));

        // The captured post is replayed and two form pages are submitted in turn. The page that
        // comes back holds the link to return to the app.
        String done = submit(submit(post(shadow.postedUrl, shadow.postedData)));
        Matcher back = Pattern.compile("href=\"([^\"]*)\"").matcher(done);
        assertTrue(done, back.find());
        // The return link goes through the request overload of `shouldOverrideUrlLoading`, which
        // marks the order paid and opens the final screen.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, request(back.group(1))));
        settle(1500);
        Intent finalScreen = next(payment);
        assertEquals(QuickServiceFinal.class.getName(), finalScreen.getComponent().getClassName());
        assertTrue(finalScreen.getBooleanExtra("checkMessage", false));
        QuickServiceRoutes.Order order = QuickServiceRoutes.of(server).order(code);
        assertTrue(order.paid);
        assertEquals("1", Template.getMemberServiceHistoryEntity().getIsPayed());
        // The shared entity gets the paid flag "1" and the same pay code the server recorded.
        assertEquals(order.payCode, Template.getMemberServiceHistoryEntity().getPayCode());
    }

    // J141 (opened from the history, as J137's rows do)
    @Test
    public void orderDetailShowsTheDriverWithPhotoAndThePlaceOnTheMap() {
        QuickServiceReport report = report();
        ((ViewGroup) report.findViewById(R.id.container)).getChildAt(3).findViewById(1001).performClick();
        settle(2000);
        Intent intent = next(report);
        assertEquals(QuickServiceFinal.class.getName(), intent.getComponent().getClassName());
        // Opened from the history, `checkMessage` is false, so the detail screen shows no alert
        // dialog.
        assertFalse(intent.getBooleanExtra("checkMessage", true));

        QuickServiceFinal detail = Robolectric.buildActivity(QuickServiceFinal.class, intent).setup().get();
        settle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1001", text(detail, R.id.peigiri));
        assertEquals("رضا کریمی", text(detail, R.id.name));
        assertEquals("7012", text(detail, R.id.code));
        assertEquals("پژو ۲۰۶", text(detail, R.id.cartype));
        assertTrue(text(detail, R.id.paymentState).endsWith(app.getString(R.string.st_pardakhtshode)));
        assertTrue(text(detail, R.id.gateway).endsWith(app.getResources().getStringArray(R.array.paymentType)[1]));
        assertTrue(((ImageView) detail.findViewById(R.id.driverPhoto)).getDrawable() instanceof BitmapDrawable);
        TableLayout table = (TableLayout) ((ViewGroup) detail.findViewById(R.id.container)).getChildAt(0);
        assertEquals(1 + 2 + 3, table.getChildCount());

        SupportMapFragment map = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map);
        final LatLng[] marker = new LatLng[1];
        // The callback runs after the map is ready. The settle lets it run before the marker's
        // position is asserted.
        map.getMapAsync(googleMap -> marker[0] = googleMap.getMarkers().get(0).getPosition());
        settle(200);
        assertEquals(35.7219, marker[0].latitude, 1e-9);
        assertEquals(51.3347, marker[0].longitude, 1e-9);
    }
}
