package ir.landatix.isaco;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.landatix.isaco.activities.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends MapTestBase {

    /** The map as Home's map tile opens it. */
    private MapActivity startMap() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MapActivity.startMap(home);
        return start(MapActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void j28_agentLayersAndPanelCallAndDirections() {
        fillLocalTables();
        MapActivity map = startMap();
        assertEquals(1, features(style(map), "agents-id").size());
        assertEquals(1, features(style(map), "agents-long_shift").size());
        assertEquals(1, features(style(map), "store-id").size());

        tap(map.findViewById(R.id.map), map(map), new LatLng(35.7102, 51.3502));
        settle(300);
        assertTrue(visible(map, R.id.drag_layout));
        assertEquals("نمایندگی ۱۰۲", ((TextView) map.findViewById(R.id.tv_agent_name)).getText().toString());

        map.findViewById(R.id.tv_agent_tell_layout).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02111110102", dial.getDataString());
        map.findViewById(R.id.btn_direction).performClick();
        assertEquals("geo:35.7102,51.3502?q=35.7102,51.3502", shadowOf(map).getNextStartedActivity().getDataString());
    }
}
