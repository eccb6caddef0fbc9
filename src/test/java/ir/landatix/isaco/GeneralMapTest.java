/*
 * Exercises the general agent map in picker and plain modes. sync starts one agent type's sync and
 * waits until the local table has active agents of that type. startMap opens the map for that type
 * and waits until the expected number of markers is drawn, and search types a query and waits for
 * the loading overlay to close. The first test finds agents by search and by marker, then picks
 * one back to the caller. The second covers an empty query, a query with no hits in range, and a
 * marker tap without picker mode.
 */
package ir.landatix.isaco;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.landatix.isaco.activities.GeneralMapActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.agent.Agent;
import shared.app.core.sync.UpdateCheckTask;

import static ir.landatix.isaco.AfterSalesSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralMapTest extends MapTestBase {

    /** The start sync of one agent type (1 agents, 2 shops) fills the local table the map reads. */
    private static void sync(int type) {
        // Constructing the task is the only step the test takes to start the sync; the wait below
        // then polls until this type has active agents.
        new UpdateCheckTask(type, null, null, "");
        settleUntil(() -> DataManager.getActiveAgents(type).size() > 0);
    }

    private static GoogleMap map(GeneralMapActivity activity) {
        // The one-element array holds the map the async callback delivers; it is still null if the
        // callback has not run by the end of settle(50).
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        settle(50);
        return map[0];
    }

    private static GeneralMapActivity startMap(int markerType, boolean pickerMode, int markers) {
        GeneralMapActivity activity = start(GeneralMapActivity.class,
                GeneralMapActivity.createIntent(app(), markerType, "یک نمایندگی را انتخاب کنید", pickerMode, null));
        // Waiting for the exact marker count keeps callers from asserting before the markers are
        // drawn.
        settleUntil(() -> map(activity).getMarkers().size() == markers);
        return activity;
    }

    private static Marker marker(GoogleMap map, String agentId) {
        // Returns the first marker whose tag equals the agent id, or null when none does. equals
        // is called on the id, so markers with no tag are skipped.
        for (Marker marker : map.getMarkers())
            if (agentId.equals(marker.getTag()))
                return marker;
        return null;
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_place_search_field)).setText(text);
        activity.findViewById(R.id.iv_search_places).performClick();
        // The wait is for the loading overlay to hide, not for results, so the same helper serves
        // searches that are refused or find nothing.
        settleUntil(() -> !visible(activity, R.id.loading_container));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void j97_searchTapAndPickAnAgent() {
        sync(1);
        GeneralMapActivity activity = startMap(1, true, 3); // agents 101, 102 (Tehran), 103 (Isfahan)
        GoogleMap map = map(activity);
        assertEquals("یک نمایندگی را انتخاب کنید", text(activity, R.id.tv_scen_label));

        // the search finds the Tehran agents near the user, not the one in Isfahan
        search(activity, "نمایندگی");
        ListView results = activity.findViewById(R.id.lv_place_search_result);
        assertTrue(visible(activity, R.id.lv_place_search_result));
        assertEquals(2, results.getAdapter().getCount());
        // Clicking the first result shows agent 101, moves the camera exactly onto its latitude,
        // and opens the picker bar.
        shadowOf(results).performItemClick(0);
        assertEquals("نمایندگی ۱۰۱", text(activity, R.id.tv_agent_name));
        assertEquals(35.7001, map.getCameraPosition().target.latitude, 0);
        assertTrue(visible(activity, R.id.ll_agent_picker_container));
        map.tap(new LatLng(35.70, 51.40)); // a tap beside the markers closes the choice
        assertFalse(visible(activity, R.id.ll_agent_picker_container));

        // a tap on another agent's marker shows it; picking it returns it with the starting extras
        map.tap(marker(map, "102"));
        advance(600);
        // Agent 102's phone number ends in its own id, 0102.
        assertEquals("021-11110102", text(activity, R.id.tv_agent_tell_number));
        activity.findViewById(R.id.fab_agent_pick).performClick();
        // The result must be RESULT_OK with the Agent as a serializable extra, and the activity
        // must finish.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("102", ((Agent) result.getSerializableExtra("agent")).getAgentId());
        assertTrue(result.getBooleanExtra("pickerMode", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shopsMapWithoutPickerAndSearchesThatFindNothing() {
        sync(2);
        GeneralMapActivity activity = startMap(2, false, 2); // shops 201 (Tehran), 202 (Tabriz)
        GoogleMap map = map(activity);

        // an empty query is refused on the field; a shop outside the radius is not found
        search(activity, "");
        // getError returns a CharSequence, hence String.valueOf; with no error set it would read
        // "null" and fail.
        assertEquals("خالی است.", String.valueOf(((EditText) activity.findViewById(R.id.et_place_search_field)).getError()));
        search(activity, "تبریز");
        // A query whose only match lies outside the search radius shows the no-result dialog and
        // leaves the result list hidden.
        assertEquals("جستجوی شما نتیجه ای ندارد.", dialogText());
        assertFalse(visible(activity, R.id.lv_place_search_result));

        // without picker mode a marker shows the shop but no pick button
        map.tap(marker(map, "201"));
        // Shop 201's name is shown after the tap, but the picker bar stays hidden.
        assertEquals("فروشگاه قطعات ۲۰۱", text(activity, R.id.tv_agent_name));
        assertFalse(visible(activity, R.id.ll_agent_picker_container));
    }
}
