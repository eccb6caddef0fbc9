/*
 * Robolectric tests of the map screen in each of its launch modes: browsing agent and station
 * layers, place search, centring on the device location, saved places, parking spots, picking a
 * point, picking an agent for a turn and picking an agent for the wage list. Each test launches
 * MapActivity as a caller would, through one of its static start helpers called on a plain
 * activity, then takes the queued intent from that caller's shadow and starts the map from it;
 * modes that send back a result go through startFor. Assertions inspect Mapbox style layers, the
 * bottom panels and the result intent, with settle, advance or settleUntil between steps that load
 * addresses or server data.
 */
package ir.landatix.isaco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.PlaceListActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.SelectableAgent;
import ir.landatix.isaco.models.profile.Parking;
import shared.app.core.utils.JalaliDate;
import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;
import stubserver.MapRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends MapTestBase {

    /** The map as Home's map tile opens it. */
    private MapActivity startMap() {
        // The home tile uses a plain startActivity, so the intent is taken from
        // getNextStartedActivity rather than the for-result queue.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MapActivity.startMap(home);
        return start(MapActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * A fresh bare activity per test, so its started-intent queue holds only what this test
     * launched.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MapActivity startFor(Activity caller) {
        // Result-returning modes queue an IntentForResult; launching the map from its intent lets
        // getResultIntent on the map later show what would be sent back.
        return start(MapActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks OK on the dialog showing now and returns its text. */
    private static String confirmDialog() {
        // The message is read before OK is clicked, because the click acts on the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
        dialog.findViewById(R.id.ok_button).performClick();
        return text;
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII; the zero-padded year/month/day form is what
     * startTurnMode receives and what tv_date displays.
     */
    private static String jalali(Date date) {
        JalaliDateValue day = new JalaliDateValue(date);
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", day.year, day.month, day.day);
    }

    private static void tapAt(MapActivity map, double lat, double lng) {
        // Taps the screen point of these coordinates, then settles 300 so the panel has updated
        // before any assertion.
        tap(map.findViewById(R.id.map), map(map), new LatLng(lat, lng));
        settle(300);
    }

    @Test
    public void j28_agentLayersAndPanelCallAndDirections() {
        // The local tables give one feature each on the agent, long-shift agent and store layers.
        fillLocalTables();
        MapActivity map = startMap();
        assertEquals(1, features(style(map), "agents-id").size());
        assertEquals(1, features(style(map), "agents-long_shift").size());
        assertEquals(1, features(style(map), "store-id").size());

        // These coordinates are agent 102's position, the same point the direction intent below
        // carries.
        tap(map.findViewById(R.id.map), map(map), new LatLng(35.7102, 51.3502));
        settle(300);
        assertTrue(visible(map, R.id.drag_layout));
        assertEquals("نمایندگی ۱۰۲", ((TextView) map.findViewById(R.id.tv_agent_name)).getText().toString());

        map.findViewById(R.id.tv_agent_tell_layout).performClick();
        // ACTION_DIAL only opens the dialer with the agent's number; no call is placed.
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02111110102", dial.getDataString());
        map.findViewById(R.id.btn_direction).performClick();
        // Directions use a geo URI with the agent's point both as centre and as query.
        assertEquals("geo:35.7102,51.3502?q=35.7102,51.3502", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void layerButtonsShowOneLayerAndAStationPanelLoadsItsAddress() {
        fillLocalTables();
        MapActivity map = startMap();
        // The fuel button leaves only the fuel layer visible, hides the agent layer and names the
        // fuel type in the header.
        map.findViewById(R.id.fab_stations_fuel).performClick();
        assertEquals("visible", style(map).getLayer("fuel-id").getVisibility().value);
        assertEquals("none", style(map).getLayer("agents-id").getVisibility().value);
        assertEquals(map.getString(R.string.map_type_fuel), text(map, R.id.txt_map_type));

        // With agents hidden, tapping agent 102's point opens no panel; tapping the station does,
        // and its address fills in later, hence the poll on the address prefix.
        tapAt(map, 35.7102, 51.3502);
        assertFalse(visible(map, R.id.drag_layout));
        tapAt(map, 35.7011, 51.4111);
        settleUntil(() -> text(map, R.id.tv_agent_address).startsWith("تهران"));
        assertEquals("جایگاه سوخت ۱", text(map, R.id.tv_agent_name));
        assertEquals("تهران، منطقه ۶، خیابان آزادی", text(map, R.id.tv_agent_address));
    }

    @Test
    public void j29_searchPlacesOnTheServerAndAnAgentOnTheMap() {
        fillLocalTables();
        MapActivity map = startMap();
        SearchView search = map.findViewById(R.id.search_view);
        // Submit is false, so only suggestions run; the poll waits until the cursor holds both
        // results, then checks the first row's AGENT_NAME column.
        search.setQuery("میدان", false);
        advance(600);
        settleUntil(() -> search.getSuggestionsAdapter().getCursor().getCount() == 2);
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("میدان آزادی", rows.getString(rows.getColumnIndex("AGENT_NAME")));

        // Searching the agent code: once the progress bar is gone, the IME search action on
        // SearchView's inner field runs the search, which opens agent 102's panel.
        search.setQuery("102", false);
        advance(600);
        settleUntil(() -> map.findViewById(R.id.prg_searching).getVisibility() == View.GONE);
        ((EditText) search.findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(2100);
        assertTrue(visible(map, R.id.drag_layout));
        assertEquals("نمایندگی ۱۰۲", text(map, R.id.tv_agent_name));
    }

    @Test
    public void j30_myLocationButtonCentresOnTheDevicesLocation() {
        grantLocation();
        setGps(true);
        MapActivity map = startMap();
        playLocation(35.7575, 51.4098);
        settle(300);
        // The camera is first moved elsewhere so centring on the played location can be seen; the
        // zoom must be exactly 14 and the target within 1e-4 degrees.
        map(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6, 51.3), 11));
        map.findViewById(R.id.fab_my_location).performClick();
        advance(1600);
        assertEquals(35.7575, map(map).getCameraPosition().target.getLatitude(), 1e-4);
        assertEquals(51.4098, map(map).getCameraPosition().target.getLongitude(), 1e-4);
        assertEquals(14, map(map).getCameraPosition().zoom, 0);
    }

    @Test
    public void withLocationOffTheButtonOffersTheLocationSettings() {
        // With GPS off, the button asks through a dialog; confirming starts the location-source
        // settings for a result with request code 105.
        setGps(false);
        MapActivity map = startMap();
        map.findViewById(R.id.fab_my_location).performClick();
        assertEquals(map.getString(R.string.do_you_want_enable_gps), confirmDialog());
        settle(300);
        ShadowActivity.IntentForResult settings = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(105, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
    }

    @Test
    public void j31_showASavedPlace() {
        login();
        // The stub server gets one saved place for MOBILE after login.
        MapRoutes.of(server).addPlace(MOBILE, 35.7575, 51.4098, "محل کار");
        MapActivity map = startMap();
        map.findViewById(R.id.fab_locations).performClick();
        // The places button starts the place list for a result with request code 106.
        ShadowActivity.IntentForResult toList = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(106, toList.requestCode);
        PlaceListActivity list = start(PlaceListActivity.class, toList.intent);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // Map and list were started separately, so the list's result is delivered back to the map
        // by hand along with the original request intent.
        shadowOf(map).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        advance(3100);
        assertEquals(35.7575, map(map).getCameraPosition().target.getLatitude(), 1e-6);
        // The saved place sets both the camera target and the marker feature in the my-id layer.
        Point marker = (Point) features(style(map), "my-id").get(0).geometry();
        assertEquals(51.4098, marker.longitude(), 1e-6);
    }

    @Test
    public void j33_saveShowShareAndDeleteMyParkingSpot() {
        Activity home = caller();
        MapActivity.startParkingMode(home);
        // The parking-mode intent is kept so a second map can be started from it later.
        Intent parkingMode = shadowOf(home).getNextStartedActivity();
        MapActivity map = start(MapActivity.class, parkingMode);
        // Moving the camera makes the map resolve the centre's address, which the poll waits for.
        map(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.7001, 51.4001)));
        advance(300);
        settleUntil(() -> text(map, R.id.txt_address).startsWith("تهران"));
        assertEquals("تهران، منطقه ۶، خیابان آزادی", text(map, R.id.txt_address));
        // The centre marker opens the parking panel, whose name field is an EditText here; saving
        // stores one Parking with the typed title and the resolved address as its description.
        map.findViewById(R.id.img_center_marker).performClick();
        View panel = map.findViewById(R.id.parking_layout);
        ((EditText) panel.findViewById(R.id.tv_agent_name)).setText("پارکینگ محل کار");
        panel.findViewById(R.id.iv_parking_save).performClick();
        List<Parking> saved = DataManager.getParkingList();
        assertEquals(1, saved.size());
        assertEquals("پارکینگ محل کار", saved.get(0).getTitle());
        assertEquals("تهران، منطقه ۶، خیابان آزادی", saved.get(0).getDesc());

        // A second map from the same intent shows the saved spot: panel visible and its feature in
        // parking-id marked selected, checked after the satellite toggle.
        MapActivity again = start(MapActivity.class, parkingMode);
        again.findViewById(R.id.fab_satellite).performClick();
        settle(300);
        panel = again.findViewById(R.id.parking_layout);
        assertTrue(visible(again, R.id.parking_layout));
        Feature parked = features(style(again), "parking-id").get(0);
        assertTrue(parked.getBooleanProperty("selected"));
        panel.findViewById(R.id.iv_parking_share).performClick();
        // Share opens a chooser; the real share intent sits in its EXTRA_INTENT, and its text ends
        // with a map link for the parked point at zoom 17.
        Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.google.com/maps/place/@35.7001,51.4001,17z"));
        // Delete asks for confirmation; confirming empties the parking list and removes the
        // parking layer altogether.
        panel.findViewById(R.id.iv_parking_delete).performClick();
        confirmDialog();
        assertTrue(DataManager.getParkingList().isEmpty());
        assertNull(style(again).getLayer("parking-id"));
    }

    @Test
    public void j34_pickAPointAndReturnIt() {
        grantLocation();
        setGps(true);
        Activity caller = caller();
        MapActivity.startSelectorMode(caller);
        MapActivity map = startFor(caller);
        // With no location yet, selecting shows the place-not-found dialog and the map stays open.
        map.findViewById(R.id.btnSelectPlace).performClick();
        assertEquals(map.getString(R.string.place_not_found), confirmDialog());

        // Once a location is played and its address resolved, selecting finishes the map with
        // address, latitude and longitude as result extras.
        playLocation(35.7575, 51.4098);
        advance(300);
        settleUntil(() -> text(map, R.id.txt_address).startsWith("تهران"));
        map.findViewById(R.id.btnSelectPlace).performClick();
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("تهران، منطقه ۳، میدان ونک", result.getStringExtra("targetAddress"));
        assertEquals(35.7575, result.getDoubleExtra("targetLatitude", 0), 1e-6);
        assertEquals(51.4098, result.getDoubleExtra("targetLongitude", 0), 1e-6);
    }

    @Test
    public void j35_pickAnAgentWithFreeTurns() {
        // Tomorrow is now plus 24 hours of milliseconds, written in the map's Jalali format.
        String tomorrow = jalali(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        Activity turn = caller();
        // The map shows the given date and draws the turn-mode layers: two enabled agents and one
        // enabled long-shift agent.
        MapActivity.startTurnMode(turn, tomorrow, "NAAB31FE0AB123456", "1");
        MapActivity map = startFor(turn);
        assertEquals(tomorrow, text(map, R.id.tv_date));
        assertEquals(2, features(style(map), "enabled_agents-id").size());
        assertEquals(1, features(style(map), "enabled_long_shift_agents-id").size());

        // Agent 102 still has free turns, so its panel shows the selector, and picking returns it
        // as a SelectableAgent with code "102" along with the date.
        tapAt(map, 35.7102, 51.3502);
        assertTrue(visible(map, R.id.agent_selector_selector));
        map.findViewById(R.id.fab_agent_pick).performClick();
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("102", ((SelectableAgent) result.getSerializableExtra("agent")).getAgentCode());
        assertEquals(tomorrow, result.getStringExtra("date"));
    }

    @Test
    public void aFullAgentCantBePickedAndTheNextDayIsLoaded() {
        String tomorrow = jalali(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        String[] day = tomorrow.split("/");
        // Tomorrow's Jalali string is turned back into a Gregorian Date so it can be formatted for
        // the stub server; booking agent 102 that day must succeed before the map opens.
        Date turnDay = new JalaliDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]))
                .toGregorianCalendar().getTime();
        assertTrue(MapRoutes.of(server).bookTurn(UiUtils.formatServerDate(turnDay), "1", "102"));
        Activity turn = caller();
        MapActivity.startTurnMode(turn, tomorrow, "NAAB31FE0AB123456", "1");
        MapActivity map = startFor(turn);
        // The booked agent is drawn on the disabled layer, and its panel shows the off-service
        // mark with no pick button.
        assertEquals(1, features(style(map), "disabled_agents-id").size());
        tapAt(map, 35.7102, 51.3502);
        assertTrue(visible(map, R.id.iv_off_service));
        assertFalse(visible(map, R.id.fab_agent_pick));

        // Next day reloads the agents; after the loading view hides, the header is turnDay plus
        // one day and no agent is disabled.
        map.findViewById(R.id.tv_next_day).performClick();
        settleUntil(() -> map.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals(jalali(new Date(turnDay.getTime() + 24 * 3600 * 1000L)), text(map, R.id.tv_date));
        assertEquals(0, features(style(map), "disabled_agents-id").size());
    }

    @Test
    public void j36_pickAnAgentForTheWageList() {
        // Agent mode, started for a result, draws no store layer and puts the given title in the
        // header.
        fillLocalTables();
        Activity home = caller();
        MapActivity.startAgentMode(home, "انتخاب نمایندگی");
        MapActivity map = startFor(home);
        assertNull(style(map).getLayer("store-id"));
        assertEquals("انتخاب نمایندگی", text(map, R.id.txt_map_type));
        // These coordinates are agent 101's, so picking returns an Agent whose id is "101".
        tapAt(map, 35.7001, 51.4001);
        assertEquals("نمایندگی ۱۰۱", ((TextView) map.findViewById(R.id.agent_selector_selector)
                .findViewById(R.id.tv_agent_name)).getText().toString());
        map.findViewById(R.id.fab_agent_pick).performClick();
        assertEquals("101", ((Agent) shadowOf(map).getResultIntent().getSerializableExtra("agent")).getAgentId());
    }
}
