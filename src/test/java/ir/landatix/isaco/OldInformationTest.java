/*
 * Walks the older information screens reached from Menu (web pages, catalogue, maps, agent and
 * dealer search, pushed messages) through Robolectric against the stub server. Each test starts
 * with Template's process-wide cache reset by reflection, because Template keeps loaded lists and
 * the special plan URL across tests in one process. Navigation goes row by row: menuRow builds a
 * fresh Menu and taps a row, open checks the started intent's target before building that screen,
 * and next also keeps view and location-settings intents. Web pages with a load watchdog are
 * opened through openPage and destroyed after each test. Server answers are checked on screens,
 * map markers and the calls InformationRoutes recorded.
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import aftersales.CustomerClub;
import aftersales.InformationWeb;
import aftersales.Knowledge;
import aftersales.Menu;
import aftersales.VehicleInfo;
import aftersales.WebActivity;
import database.City;
import database.ISACODBAdapter;
import database.MessageDBAdapter;
import database.Mobile;
import database.State;
import information.GasMap;
import information.IkcoDetailResult;
import information.IkcoList;
import information.IkcoMap;
import information.IkcoShowResult;
import information.Information;
import information.IsacoDetailResult;
import information.IsacoList;
import information.IsacoMap;
import information.IsacoShowResult;
import sales.Peugeot;
import sales.Products;
import services.MessageDetail;
import services.MessagesActivity;
import stubserver.InformationRoutes;
import tabview.TabLayoutActivity;
import utility.Template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's web pages, catalogue, info maps, agent and dealer search, and messages. */
@RunWith(RobolectricTestRunner.class)
public class OldInformationTest extends ServerTest {

    /**
     * Set fresh in each test by freshStart and used for permissions, system services, strings and
     * database adapters.
     */
    private Application app;

    @Before
    public void freshStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Network permissions are granted for every test; the location permissions are granted
        // only by located, so map tests without it see the permission path.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Template keeps what it loaded for the process: a test starts with nothing loaded.
        for (String name : new String[] {"agentList", "shopList", "specialUrl", "specialUrlName"}) {
            // The four reference fields are set back to null, so agent, dealer and special plan
            // data must be fetched again in each test.
            Field f = Template.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The check and loading flags are cleared too, so a test does not see an earlier test's
        // load as done or still running.
        for (String name : new String[] {"agentCheck", "shopCheck", "agentLoading", "shopLoading"}) {
            Field f = Template.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
    }

    /** The phone plays a location fix at this point, with location permission given. */
    private void located(double lat, double lng) {
        // Grants both location permissions and enables the GPS provider, then sets the given point
        // as its last known fix; the map screens center on this point and add a current-location
        // marker there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The next screen a screen started, or null. */
    private static Intent next(Activity activity) {
        // Unlike OldCardBase.next, intents with no component are still returned when their action
        // is ACTION_VIEW or the location settings action; other component-less starts, such as
        // permission requests, are skipped.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && !Intent.ACTION_VIEW.equals(next.getAction())
                && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction()));
        return next;
    }

    /** Row i of a screen's list (container): its button, and the button beside it (delete), if any. */
    private static View rowButton(Activity screen, int i, int button) {
        // Index 0 is the row's main button and index 1 the button beside it; messages use index 1
        // to delete.
        View row = ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(i);
        return ((ViewGroup) row.findViewById(R.id.linearlayout)).getChildAt(button);
    }

    /** Taps row i of a screen's list and returns the screen it starts. */
    private static Intent tapRow(Activity screen, int i) {
        rowButton(screen, i, 0).performClick();
        return next(screen);
    }

    /** The menu (no card stored) with row i tapped: the intent it starts. */
    private Intent menuRow(int i) {
        // A new Menu is built for each call; with no card stored it stays on its own list instead
        // of starting the card home.
        return tapRow(Robolectric.buildActivity(Menu.class).setup().get(), i);
    }

    /**
     * Checking the intent's target first makes a wrong row fail as a class-name mismatch before
     * the screen is built.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Pages with a 25 s load watchdog: destroyed after the test, which cancels the watchdog. */
    private final List<ActivityController<?>> watchedPages = new ArrayList<>();

    /**
     * Same as open but records the controller, so destroyPages can take the page through its
     * lifecycle end after the test.
     */
    private <T extends Activity> T openPage(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> page = Robolectric.buildActivity(screen, intent).setup();
        watchedPages.add(page);
        return page.get();
    }

    /**
     * Pausing, stopping and destroying each watched page after the test cancels its 25 s watchdog,
     * so it cannot fire during later tests.
     */
    @After
    public void destroyPages() {
        for (ActivityController<?> page : watchedPages)
            page.pause().stop().destroy();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The last URL the screen's WebView loaded, or null if it loaded none; the no-network and
     * unreachable tests rely on the null.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The one-element array lets the async callback store the map; settle(100) lets the callback
     * run, and the result is null if it did not.
     */
    private static GoogleMap map(FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(100);
        return map[0];
    }

    private static int rows(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.container)).getChildCount();
    }

    // J125: the plan's name and page come from the server once, then from the cache.
    @Test
    public void specialPlanPage() {
        // Menu row 2 opens the special plan page; its URL path and title come from the stub
        // server's fncSetSpclPln answer.
        InformationWeb page = open(InformationWeb.class, menuRow(2));
        settle(1500);
        assertEquals(server.url() + "/plans/winter", loaded(page));
        assertEquals("طرح ویژه سرویس زمستانی", text(page, R.id.textView2));
        WebView web = page.findViewById(R.id.webView);
        // Signals the end of the page load by hand; the progress dialog must then be hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second open loads the same URL at once with no settle, and the stub records just one
        // fncSetSpclPln call, so this URL comes from Template's cache.
        InformationWeb again = open(InformationWeb.class, menuRow(2));
        assertEquals(server.url() + "/plans/winter", loaded(again));
        assertEquals(1, InformationRoutes.of(server).calls("fncSetSpclPln").size());
    }

    @Test
    public void specialPlanUnreachableSaysSo() {
        // With the server stopped, the plan request fails: no URL is loaded and the
        // connection-failed toast is shown.
        server.stop();
        InformationWeb page = Robolectric.buildActivity(InformationWeb.class).setup().get();
        settle(1500);
        assertNull(loaded(page));
        assertEquals(app.getString(R.string.st_alert_connectionfaild), ShadowToast.getTextOfLatestToast());
    }

    // J126
    @Test
    public void customerClubPageForTheStoredMobile() {
        // The club page URL ends with the stored mobile, so a Mobile row is inserted before the
        // page is opened.
        Mobile mobile = new Mobile();
        mobile.setId("1");
        mobile.setMobile("09121234567");
        new ISACODBAdapter(app).insertMobile(mobile);
        CustomerClub club = openPage(CustomerClub.class, menuRow(6));
        assertTrue(loaded(club).endsWith("P0_PMOB:09121234567"));
        assertEquals(app.getString(R.string.st_customerclub), text(club, R.id.textView2));
    }

    // J127
    @Test
    public void knowledgeDocumentsAndVehicleInfo() {
        // Knowledge lists three documents: the first two open WebActivity with a url and a title,
        // the third opens VehicleInfo.
        Knowledge knowledge = open(Knowledge.class, menuRow(13));
        assertEquals(3, rows(knowledge));
        Intent guarantee = tapRow(knowledge, 0);
        WebActivity document = openPage(WebActivity.class, guarantee);
        // A document is loaded through the Google Docs viewer, with the intent's PDF url appended
        // to the viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + guarantee.getStringExtra("url"), loaded(document));
        assertTrue(guarantee.getStringExtra("url").endsWith(".pdf"));
        assertEquals(app.getString(R.string.st_guarantyknowledge), text(document, R.id.textView2));
        assertEquals(app.getString(R.string.st_spareknowledge), tapRow(knowledge, 1).getStringExtra("title"));

        VehicleInfo info = openPage(VehicleInfo.class, tapRow(knowledge, 2));
        assertNotNull(loaded(info));
        assertEquals(app.getString(R.string.st_vehicleinfo), text(info, R.id.textView2));
    }

    // J128: brand, model, picture and download links.
    @Test
    public void catalogueFromBrandToDownload() {
        // Products shows six brands; row 1 opens Peugeot with eight models, and model row 3 passes
        // ID 11 to the model page.
        Products products = open(Products.class, menuRow(12));
        assertEquals(6, rows(products));
        Peugeot peugeot = open(Peugeot.class, tapRow(products, 1));
        assertEquals(8, rows(peugeot));
        Intent model = tapRow(peugeot, 3);
        assertEquals(11, model.getIntExtra("ID", -1));

        TabLayoutActivity tab = open(TabLayoutActivity.class, model);
        assertNotNull(((ImageView) tab.findViewById(R.id.image)).getDrawable());
        ListView downloads = tab.findViewById(R.id.listview);
        // The download list length must match the p207_download array, tying ID 11 to that
        // resource.
        assertEquals(app.getResources().getStringArray(R.array.p207_download).length, downloads.getCount());
        // Tapping download item 2 starts an ACTION_VIEW intent with an http link, which next keeps
        // although it has no component.
        shadowOf(downloads).performItemClick(2);
        Intent link = next(tab);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http", link.getData().getScheme());
    }

    @Test
    public void everyModelHasALinkForEachDownloadTitle() {
        // Model ids 0 to 23 are each opened directly; tapping the last download must give a view
        // intent, so each title array has a link at its last index.
        for (int id = 0; id < 24; id++) {
            TabLayoutActivity tab = Robolectric.buildActivity(TabLayoutActivity.class,
                    new Intent(app, TabLayoutActivity.class).putExtra("ID", id)).setup().get();
            ListView downloads = tab.findViewById(R.id.listview);
            assertTrue(downloads.getCount() > 0);
            shadowOf(downloads).performItemClick(downloads.getCount() - 1);
            assertEquals(Intent.ACTION_VIEW, next(tab).getAction());
        }
    }

    // J129: stations of the asset at their places, the camera on me.
    @Test
    public void fuelStationsAroundMe() {
        // The fix is set before the map opens; the camera ends on the fix at zoom 14.
        located(35.71, 51.39);
        GasMap gas = open(GasMap.class, menuRow(11));
        List<Marker> markers = map(gas).getMarkers();
        // Eight stations come first in marker order and the current location is added last, at
        // index 8.
        assertEquals(9, markers.size());
        assertEquals("جایگاه سوخت آزادی", markers.get(0).getTitle());
        assertEquals(35.7011, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(51.4111, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(app.getString(R.string.st_currentlocation), markers.get(8).getTitle());
        assertEquals(35.71, map(gas).getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map(gas).getCameraPosition().zoom, 0f);
    }

    @Test
    public void mapWaitsForLocationPermissionAndOffersLocationSettings() {
        // No location permission has been granted yet, so both maps show the location toast and
        // add no markers.
        GasMap refused = Robolectric.buildActivity(GasMap.class).setup().get();
        IsacoMap dealers = Robolectric.buildActivity(IsacoMap.class).setup().get();
        settle(200);
        assertEquals(app.getString(R.string.st_alert_location_detail), ShadowToast.getTextOfLatestToast());
        assertTrue(map(refused).getMarkers().isEmpty());
        located(35.71, 51.39);
        // Once the fix is set, delivering a grant for request code 200 makes the fuel map add its
        // 9 markers; the dealer map also needs a server answer, hence settle(3000).
        refused.onRequestPermissionsResult(200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle(100);
        assertEquals(9, map(refused).getMarkers().size());
        dealers.onRequestPermissionsResult(200, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle(3000);
        assertEquals(4, map(dealers).getMarkers().size());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, a new GasMap asks to open the location settings; accepting the
        // dialog starts the settings action.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GasMap off = Robolectric.buildActivity(GasMap.class).setup().get();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.st_gps_off), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(off).getAction());
    }

    @Test
    public void withoutNetworkPagesAndMapsOnlyShowTheAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection: the club page loads nothing and shows the
        // no-internet alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CustomerClub club = openPage(CustomerClub.class, new Intent(app, CustomerClub.class));
        assertNull(loaded(club));
        assertEquals(app.getString(R.string.st_alert_nointernet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        located(35.71, 51.39);
        IkcoMap agents = Robolectric.buildActivity(IkcoMap.class).setup().get();
        // Accepting the same alert on the agents map closes the screen, and the agent list is
        // never requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(agents.isFinishing());
        assertTrue(InformationRoutes.of(server).calls("fncGetScuss").isEmpty());
    }

    // J130: located agents on the map (one with no position left out), and me.
    @Test
    public void agentsMap() {
        // Five markers are four located agents plus the current location at index 4; the title is
        // the agent label with code 4001011.
        located(35.71, 51.39);
        IkcoMap agents = open(IkcoMap.class, menuRow(8));
        settle(3000);
        List<Marker> markers = map(agents).getMarkers();
        assertEquals(5, markers.size());
        assertEquals(app.getString(R.string.st_agent) + "4001011", markers.get(0).getTitle());
        assertTrue(markers.get(0).getSnippet().contains("نمایندگی آزادی"));
        assertTrue(markers.get(0).getSnippet().contains("021-66001011"));
        assertEquals(app.getString(R.string.st_currentlocation), markers.get(4).getTitle());
        assertEquals(14f, map(agents).getCameraPosition().zoom, 0f);
        // The first agent request sends code 0 and an empty province, so it asks for agents
        // without a code or province filter.
        Map<String, String> call = InformationRoutes.of(server).calls("fncGetScuss").get(0);
        assertEquals("0", call.get("pScusCod"));
        assertEquals("", call.get("pProv"));
    }

    // J131: a dealer with one coordinate unknown is left out too.
    @Test
    public void dealersMap() {
        // Markers 0 and 1 are dealers 2101 and 2103, so the dealer between them is not placed; one
        // fncGetShop call means no repeat request.
        located(35.71, 51.39);
        IsacoMap dealers = open(IsacoMap.class, menuRow(10));
        settle(3000);
        List<Marker> markers = map(dealers).getMarkers();
        assertEquals(4, markers.size());
        assertEquals(app.getString(R.string.st_dealer_desc) + "2101", markers.get(0).getTitle());
        assertEquals(app.getString(R.string.st_dealer_desc) + "2103", markers.get(1).getTitle());
        assertEquals(1, InformationRoutes.of(server).calls("fncGetShop").size());
    }

    /** The search screen with province and city chosen and this code typed: the intent it starts. */
    private Intent search(Intent intent, Class<? extends IkcoList> screen, String province, String city, String code) {
        // Picks the province by id, then waits so the city spinner is filled for that province
        // before picking the city, typing the code and tapping search.
        IkcoList search = open(screen, intent);
        Spinner ostan = search.findViewById(R.id.ostan);
        for (int i = 0; i < ostan.getCount(); i++) {
            if (((State) ostan.getItemAtPosition(i)).getId().equals(province)) ostan.setSelection(i);
        }
        settle(100);
        Spinner shahr = search.findViewById(R.id.shahr);
        for (int i = 0; i < shahr.getCount(); i++) {
            if (((City) shahr.getItemAtPosition(i)).getId().equals(city)) shahr.setSelection(i);
        }
        ((EditText) search.findViewById(R.id.agentcode)).setText(code);
        search.findViewById(R.id.search).performClick();
        return next(search);
    }

    // J132
    @Test
    public void agentSearchByPlaceOrCode() {
        // A place search leaves the agent code empty, and the results screen lists three agents; a
        // long second line is cut and ends with an ellipsis.
        Intent byPlace = search(menuRow(7), IkcoList.class, "01", "0107", "");
        assertEquals("", byPlace.getStringExtra("agent"));
        IkcoShowResult found = open(IkcoShowResult.class, byPlace);
        settle(1500);
        assertEquals(3, rows(found));
        ViewGroup second = (ViewGroup) ((ViewGroup) found.findViewById(R.id.container)).getChildAt(1);
        assertEquals(app.getString(R.string.st_agent) + "4001012", ((TextView) second.findViewById(R.id.textfa)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.texten)).getText().toString().endsWith("..."));

        // Tapping an agent row passes its code, and the detail screen shows that agent's name and
        // phone.
        Intent detail = tapRow(found, 0);
        assertEquals("4001011", detail.getStringExtra("CODE"));
        IkcoDetailResult agent = open(IkcoDetailResult.class, detail);
        assertEquals("نمایندگی آزادی", text(agent, R.id.agentname));
        assertEquals("021-66001011", text(agent, R.id.agenttel));

        // A code typed in Persian digits matches agent 4001111, the single result.
        IkcoShowResult byCode = open(IkcoShowResult.class, search(menuRow(7), IkcoList.class, "01", "0107", "۱۱۱۱"));
        settle(1500);
        assertEquals(1, rows(byCode));
        assertEquals(app.getString(R.string.st_agent) + "4001111", text(byCode, R.id.textfa));

        // An unknown code gives the not-found text instead of a list.
        IkcoShowResult none = open(IkcoShowResult.class, search(menuRow(7), IkcoList.class, "01", "0107", "9999"));
        settle(1500);
        assertEquals(app.getString(R.string.st_notfound), text(none, R.id.notfoundtext));
    }

    // J133
    @Test
    public void dealerSearchByPlaceOrCode() {
        Intent byPlace = search(menuRow(9), IsacoList.class, "01", "0107", "");
        // The dealer form passes the string null, not empty, when no code is typed.
        assertEquals("null", byPlace.getStringExtra("agent"));
        IsacoShowResult found = open(IsacoShowResult.class, byPlace);
        settle(1500);
        assertEquals(3, rows(found));
        IsacoDetailResult dealer = open(IsacoDetailResult.class, tapRow(found, 1));
        assertEquals("فروشگاه قطعه نو", text(dealer, R.id.agentname));

        // A dealer code search returns the single dealer 2501.
        IsacoShowResult byCode = open(IsacoShowResult.class, search(menuRow(9), IsacoList.class, "01", "0107", "2501"));
        settle(1500);
        assertEquals(1, rows(byCode));
        assertEquals(app.getString(R.string.st_dealer_desc) + "2501", text(byCode, R.id.textfa));
    }

    // J134
    @Test
    public void informationMenuOpensTheFuelMap() {
        // The information menu has one row, which opens the fuel map.
        Information information = Robolectric.buildActivity(Information.class).setup().get();
        assertEquals(1, rows(information));
        assertEquals(GasMap.class.getName(), tapRow(information, 0).getComponent().getClassName());
    }

    // J135: the host opens the messages with a tapped push; the message is kept, listed, opened, deleted.
    @Test
    public void pushedMessageStoredListedOpenedDeleted() {
        // The push intent carries a message id, title, body and extra link; building
        // MessagesActivity with it stores the message before the list is opened from Menu row 14.
        String body = "تا پایان ماه سرویس دوره‌ای در همه نمایندگی‌ها رایگان است.";
        Intent push = new Intent(app, MessagesActivity.class).putExtra("google.message_id", "0:1700000000%abc")
                .putExtra("title", "سرویس رایگان").putExtra("body", body)
                .putExtra("extra", "https://example.org/plan");
        Robolectric.buildActivity(MessagesActivity.class, push).setup();

        MessagesActivity list = open(MessagesActivity.class, menuRow(14));
        assertEquals(1, rows(list));
        assertEquals("سرویس رایگان", text(list, R.id.status));
        // The list row shows the title, and the first 30 characters of the body followed by a
        // space and three dots.
        assertEquals(body.substring(0, 30) + " ...", text(list, R.id.date));

        MessageDetail detail = open(MessageDetail.class, tapRow(list, 0));
        assertEquals(body, text(detail, R.id.msgbody));
        assertEquals("https://example.org/plan", text(detail, R.id.msgextra));

        // The delete button is index 1 of the row; confirming removes the list row and the stored
        // message and shows the no-messages toast.
        rowButton(list, 0, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(0, rows(list));
        assertTrue(new MessageDBAdapter(app).getAllMessages().isEmpty());
        assertEquals(app.getString(R.string.st_no_messages), ShadowToast.getTextOfLatestToast());
    }
}
