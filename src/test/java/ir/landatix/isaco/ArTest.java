/*
 * Runs the AR agent picker from start to finish. Local tables are filled, location and camera
 * permissions granted and GPS switched on, then the map screen's AR button must start
 * GeoARActivity for a result with request code 109. The test then adds a fake accelerometer and
 * magnetometer and a last-known GPS fix, and builds the AR screen from the captured intent. It
 * feeds sensor readings that hold the phone facing north, draws the radar overlay and touches it
 * where agent 102 should be. Picking the agent finishes the AR screen, and its result is passed
 * back to the map screen, which must then show that agent.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import ir.landatix.isaco.activities.GeoARActivity;
import ir.landatix.isaco.activities.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArTest extends MapTestBase {

    /** The phone, held upright with its camera facing north, reports its sensors. */
    private static void faceNorth(Sensor accelerometer, Sensor magnetometer) {
        // The same pair of readings is sent 300 times rather than once, each with a fresh
        // elapsed-realtime timestamp. The orientation the screen works out therefore comes from a
        // long run of identical samples.
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        for (int i = 0; i < 300; i++) {
            // All of gravity, 9.81 m/s², lies on the device's y axis: the reading of a phone held
            // upright.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 9.81f, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            // A magnetic field in microtesla with no x component, paired with the upright
            // accelerometer reading to give a northward heading.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{0, -40, -22}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    @Test
    public void j32_arViewListsNearbyAgentsAndReturnsThePickedOne() {
        fillLocalTables();
        grantLocation();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        setGps(true);
        MapActivity map = start(MapActivity.class, new Intent(app(), MapActivity.class));
        map.findViewById(R.id.fab_ar).performClick();
        // The click may start the AR screen only after some asynchronous work, so the test waits
        // until a started-for-result intent is recorded. Peeking leaves it queued for the get
        // below.
        settleUntil(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ar = shadowOf(map).getNextStartedActivityForResult();
        // The request code is checked because receiveResult later routes the AR result back by
        // this same intent.
        assertEquals(109, ar.requestCode);

        // the device: its sensors, and a GPS fix 300 m south of agent 102
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        SensorManager sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        // About 300 m of latitude is roughly 0.0027 degrees, since a degree spans about 111 km.
        // The agent therefore lies about that far north of this fix, straight ahead of a
        // north-facing camera.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(35.7075, 51.3502));
        // Built from the intent the map screen sent, so the AR screen gets exactly the extras its
        // caller passed.
        GeoARActivity geo = Robolectric.buildActivity(GeoARActivity.class, ar.intent).setup().get();
        // Lets the screen finish its start-up before any sensor reading arrives.
        settle(300);
        faceNorth(accelerometer, magnetometer);

        FrameLayout arView = geo.findViewById(R.id.fl_ar_view);
        // The radar is taken as the last child, the one drawn on top of the AR frame.
        View radar = arView.getChildAt(arView.getChildCount() - 1);
        // Robolectric gives views no real size, so the radar is laid out at 1200 x 700 and drawn
        // once onto an off-screen bitmap before it is touched.
        radar.layout(0, 0, 1200, 700);
        radar.draw(new Canvas(Bitmap.createBitmap(1200, 700, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A touch near the top and just right of centre, where a point straight ahead and 300 m
        // away is expected to land.
        radar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, 50, 0));
        View panel = geo.findViewById(R.id.fl_selected_point_content);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("نمایندگی ۱۰۲", ((TextView) panel.findViewById(R.id.tv_agent_name)).getText().toString());
        assertTrue(((TextView) panel.findViewById(R.id.tv_agent_score)).getText().toString().startsWith("30"));

        // Tapping the panel picks the shown agent, which must finish the AR screen with its result
        // set.
        panel.findViewById(R.id.ll_sliding_up_container).performClick();
        assertTrue(geo.isFinishing());
        // Separately built activities do not pass results to each other, so the AR screen's result
        // intent is handed to the map screen by hand, matched by the original request intent.
        shadowOf(map).receiveResult(ar.intent, Activity.RESULT_OK, shadowOf(geo).getResultIntent());
        // Moves the clock on 2.1 s so that work the map screen does later, after it gets the
        // result, has run before the check.
        advance(2100);
        assertEquals("نمایندگی ۱۰۲", ((TextView) map.findViewById(R.id.tv_agent_name)).getText().toString());
        assertTrue(visible(map, R.id.drag_layout));
    }
}
