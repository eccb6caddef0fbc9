/*
 * Shared helpers for Robolectric map and places tests that run against the stub server from
 * ServerTest. fillLocalTables parses fixed JSON rows with Gson into Agent and Station records and
 * saves them, so screens find places without a sync. grantLocation, setGps and playLocation
 * prepare the shadow LocationManager and feed it fixes built by location. start sets up an
 * activity and, for a MapActivity, waits until the map and its style exist, which map, style,
 * features and tap then rely on. tap converts a LatLng to view pixels and sends a down/up pair to
 * the MapView, and login stores MOBILE through Statics.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.Station;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the map and places tests: the local tables the sync fills, the device's location
 * (played through Android's LocationManager), and taps on the map at a point.
 */
public abstract class MapTestBase extends ServerTest {

    /**
     * The number login stores as the signed-in user.
     */
    protected static final String MOBILE = "09120000001";

    /** Settles until the condition holds (at most 10 s). */
    protected static void settleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is read from currentTimeMillis. When the time runs out the loop simply ends
        // without failing, so callers must assert the condition afterwards.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each settle, so a condition that already holds returns
        // at once without settling.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            settle(50);
    }

    protected static Application app() {
        // Every helper reaches the Robolectric application through this, including the shadowed
        // system services.
        return RuntimeEnvironment.getApplication();
    }

    /** The agents, stores and stations the start sync stores (the stub server's seed rows). */
    protected static void fillLocalTables() {
        Gson gson = new Gson();
        // Three Agent rows are parsed from these strings: two with agentType 1 and one with
        // agentType 2. Each key must match a field name Gson maps on Agent, or that field stays at
        // its default.
        String[] agents = {
                "{\"ScusCus\":101,\"Nam\":\"نمایندگی ۱۰۱\",\"ScusLat\":35.7001,\"ScusLon\":51.4001,\"ScusAdr\":\"تهران، خیابان آزادی، پلاک ۱۰\",\"SrvDgrDesc\":\"الف\",\"ScusCod-Phn\":\"021-11110101\",\"DinfLongshift\":\"1\",\"agentType\":1}",
                "{\"ScusCus\":102,\"Nam\":\"نمایندگی ۱۰۲\",\"ScusLat\":35.7102,\"ScusLon\":51.3502,\"ScusAdr\":\"تهران، خیابان ولیعصر، پلاک ۲۰\",\"SrvDgrDesc\":\"ب\",\"ScusCod-Phn\":\"021-11110102\",\"DinfLongshift\":\"0\",\"agentType\":1}",
                "{\"ScusCus\":201,\"Nam\":\"فروشگاه قطعات ۲۰۱\",\"ScusLat\":35.6905,\"ScusLon\":51.3905,\"ScusAdr\":\"تهران، خیابان انقلاب، پلاک ۵۰\",\"SrvDgrDesc\":\"الف\",\"ScusCod-Phn\":\"021-11110201\",\"DinfLongshift\":\"0\",\"agentType\":2}"};
        // Each row is parsed and saved in turn, so the stored order follows this array.
        for (String agent : agents)
            gson.fromJson(agent, Agent.class).save();
        // Two Station rows, of CSTN_STN_TYPE 6 and 5, go through the same Gson-then-save path as
        // the agents.
        gson.fromJson("{\"CSTN_STN_NAME\":\"جایگاه سوخت ۱\",\"CSTN_STN_TYPE\":6,\"CSTN_STN_LAT\":35.7011,\"CSTN_STN_LON\":51.4111}", Station.class).save();
        gson.fromJson("{\"CSTN_STN_NAME\":\"جایگاه CNG ۱\",\"CSTN_STN_TYPE\":5,\"CSTN_STN_LAT\":35.6813,\"CSTN_STN_LON\":51.4213}", Station.class).save();
    }

    protected static void grantLocation() {
        // Both fine and coarse permissions are granted on the shadow application, so permission
        // checks pass without any runtime dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Turns the GPS on or off. */
    protected static void setGps(boolean on) {
        // GPS and network are switched together, so code that checks either provider sees the same
        // on/off state.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    protected static Location location(double lat, double lng) {
        // The fix is stamped with the GPS provider, and playLocation reports it as a GPS fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy, wall time and elapsed realtime are the fields Location.isComplete needs
        // besides the provider, so the fix is complete and current when it is made.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The device reports a GPS fix here. */
    protected static void playLocation(double lat, double lng) {
        // The fix is built fresh on each call, so repeated calls report new timestamps.
        shadowOf(locationManager()).simulateLocation(location(lat, lng));
    }

    /** Starts the screen with the intent its caller builds and waits for the map and its style. */
    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible before
        // any waiting starts.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // Lets work posted during setup run before the map check.
        settle(300);
        // Only a MapActivity waits for the map and its style. Other activities go straight to the
        // final settle.
        if (controller.get() instanceof MapActivity)
            settleUntil(() -> ((MapActivity) controller.get()).getMapboxMap() != null
                    && ((MapActivity) controller.get()).getMapboxMap().getStyle() != null);
        // Extra settling after the style loads, so sources and layers are filled before the test
        // reads them.
        settle(700);
        // The controller is not returned, so callers cannot drive this activity's lifecycle any
        // further.
        return controller.get();
    }

    protected static MapboxMap map(MapActivity activity) {
        return activity.getMapboxMap();
    }

    protected static Style style(MapActivity activity) {
        // This relies on start having waited for the map. If getMapboxMap() returned null, this
        // would throw a NullPointerException.
        return activity.getMapboxMap().getStyle();
    }

    protected static List<Feature> features(Style style, String sourceId) {
        // The source must exist and be a GeoJsonSource, or the cast or call fails. A null filter
        // asks for every feature in the source.
        return ((GeoJsonSource) style.getSource(sourceId)).querySourceFeatures(null);
    }

    /** A finger taps the map view where the point is. */
    protected static void tap(MapView mapView, MapboxMap map, LatLng point) {
        // The projection gives pixel coordinates within the map view, which is the frame
        // dispatchTouchEvent expects.
        PointF at = map.getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time and the same point, 50 ms apart, so no movement is
        // reported and the gesture reads as a tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    protected static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns false both when the id is not in the layout and when the view is INVISIBLE or
        // GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static void login() {
        Statics.setMobileNumber(MOBILE);
    }
}
