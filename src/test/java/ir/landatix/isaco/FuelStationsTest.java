/*
 * Drives the fuel-station map screen end to end. open grants location and camera permissions and
 * enables GPS before the activity is built. chooseLayer taps a layer in the dialog shown at start,
 * and fix feeds a GPS location to the map. map fetches the GoogleMap through getMapAsync, and
 * settled pumps the sliding panel for a fixed number of frames before its state is read. The tests
 * check that a layer's stations reach the local table and the map as clusters that split on zoom,
 * that a marker opens a panel with a directions chooser, and that switching layers changes the
 * markers.
 */
package ir.landatix.isaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ir.landatix.isaco.activities.FuelStationsMapActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;

@RunWith(RobolectricTestRunner.class)
public class FuelStationsTest extends ServerTest {

    /**
     * The test application; permission grants and the GPS provider flag are set on it before each
     * activity is built, so they are already in force during setup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private FuelStationsMapActivity open() {
        // Both permissions are granted before setup, so no runtime permission request is pending
        // when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FuelStationsMapActivity screen = Robolectric.buildActivity(FuelStationsMapActivity.class,
                FuelStationsMapActivity.createIntent(app)).setup().get();
        settle(100);
        return screen;
    }

    /** Chooses a layer in the dialog the map opens with, and waits for its stations. */
    private static void chooseLayer(int type) {
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        settle(1500);
    }

    private static GoogleMap map(FuelStationsMapActivity screen) {
        // A one-element array lets the lambda store the map, because a lambda can only capture
        // effectively final locals; the result is still null if the callback has not fired by the
        // end of settle(50).
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(50);
        return map[0];
    }

    /**
     * The panel's state once its slide has ended (the slide moves on as the panel is drawn, and
     * reports its end in a post).
     */
    private static SlidingUpPanelLayout.PanelState settled(SlidingUpPanelLayout panel) {
        // The clock is moved past the slide first. Each of the ten frames then calls
        // computeScroll, which steps the panel's drag helper, and settles so the posted
        // end-of-slide report can update the state.
        advance(1000);
        for (int frame = 0; frame < 10; frame++) {
            panel.computeScroll();
            settle(20);
        }
        return panel.getPanelState();
    }

    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix carries the current wall-clock time, like a live reading.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix through the GPS provider, which open enabled.
        shadowOf(manager).simulateLocation(fix);
        settle(100);
    }

    // J98: the chosen layer's stations are synced into the local table and clustered on the map;
    // a station's marker opens its panel, whose button offers directions to it.
    @Test
    public void stationsAreSyncedClusteredAndOfferDirections() {
        FuelStationsMapActivity screen = open();
        // Layer 4's two stations must be in the local table, and the sync must have recorded a
        // last-update time under the "station" key.
        chooseLayer(4);
        assertEquals(2, DataManager.getStations(4).size());
        assertFalse(Statics.getLastUpdateTime("station").isEmpty());

        fix(35.733, 51.433);
        GoogleMap map = map(screen);
        // At the starting zoom of 13 the two nearby stations merge into one cluster marker, whose
        // title is the count "2".
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals("2", markers.get(0).getTitle());

        // Zooming to 17 on the same point splits the cluster into its two station markers; the
        // second one is tapped.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.733, 51.433), 17));
        settle(50);
        assertEquals(2, map.getMarkers().size());
        map.tap(map.getMarkers().get(1));
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        // The tapped station's name is shown with Persian digits, and its panel must finish
        // sliding to EXPANDED.
        assertEquals("جایگاه LPG ۲", ((TextView) screen.findViewById(R.id.tv_agent_name)).getText().toString());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, settled(panel));

        screen.findViewById(R.id.btn_direction).performClick();
        // The directions button starts a chooser rather than navigation directly. Its EXTRA_INTENT
        // holds a google.navigation URI with the station's coordinates, and its first initial
        // intent is bound to one specific package.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent navigation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=35.7344,51.4344", navigation.getDataString());
        Intent[] initial = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.waze", initial[0].getPackage());

        // A tap on empty map away from both stations slides the panel down to HIDDEN.
        map.tap(new LatLng(35.7, 51.4));
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, settled(panel));
    }

    // Another layer (the table's codes: 5 CNG, 6 petrol) shows only its own stations: the first layer's leave the map.
    @Test
    public void anotherLayerReplacesTheStationsOnTheMap() {
        FuelStationsMapActivity screen = open();
        chooseLayer(4);
        fix(35.733, 51.433);
        assertEquals(1, map(screen).getMarkers().size());
        // Each switch reopens the layer dialog from the fab. The my-location button then recentres
        // the camera, so the new layer's markers are counted around the user.
        screen.findViewById(R.id.fab_layers).performClick();
        chooseLayer(5);
        screen.findViewById(R.id.fab_my_location).performClick();
        settle(50);
        List<Marker> markers = map(screen).getMarkers();
        assertEquals(1, markers.size());
        // Layer 5's single marker is identified by its latitude, with a 1e-9 tolerance for double
        // rounding.
        assertEquals(35.6813, markers.get(0).getPosition().latitude, 1e-9);
        screen.findViewById(R.id.fab_layers).performClick();
        chooseLayer(6);
        screen.findViewById(R.id.fab_my_location).performClick();
        settle(50);
        // Layer 6 brings two markers.
        assertEquals(2, map(screen).getMarkers().size());
    }
}
