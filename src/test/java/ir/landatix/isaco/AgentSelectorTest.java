package ir.landatix.isaco;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import ir.landatix.isaco.activities.AgentSelectorActivity;
import ir.landatix.isaco.models.agent.SelectableAgent;
import shared.app.core.utils.UiUtils;
import stubserver.MapRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J96: the Google-Maps turn-agent map (AgentSelectorActivity) shows the seed turn agents
 * (stubs/server/seed-map.json: 101 and 102 take shifts 1 and 2, 102 one turn a shift; 105 only
 * shift 1) with their free turns on the chosen day.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentSelectorTest extends ServerTest {

    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar.getTime();
    }

    /** Starts the screen for a turn on today (Jalali) in the shift, as a turn form would. */
    private static AgentSelectorActivity start(String shift) {
        Intent intent = AgentSelectorActivity.createIntent(RuntimeEnvironment.getApplication(),
                UiUtils.formatDate(new Date()), "NAAP13ED0CJ123456", shift, "1", 7);
        AgentSelectorActivity screen = Robolectric.buildActivity(AgentSelectorActivity.class, intent).setup().get();
        settleUntil(() -> map(screen).getMarkers().size() == 3);
        return screen;
    }

    private static GoogleMap map(AgentSelectorActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(0);
        return map[0];
    }

    private static void settleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            settle(50);
    }

    /** The marker of the seed agent at this index (the server's order); its tag: free or not. */
    private static Marker marker(AgentSelectorActivity screen, int index) {
        return map(screen).getMarkers().get(index);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void j96_pickAFreeAgentForTheNextDayAfterASearch() {
        // Agent 102's only turn in shift 1 today is taken; tomorrow it is free.
        MapRoutes.of(server).bookTurn(UiUtils.formatServerDate(day(0)), "1", "102");
        AgentSelectorActivity screen = start("1");
        assertEquals(UiUtils.formatDate(day(0)), text(screen, R.id.tv_date));
        assertEquals(false, marker(screen, 1).getTag());
        assertEquals(true, marker(screen, 0).getTag());

        screen.findViewById(R.id.tv_next_day).performClick();
        settleUntil(() -> Boolean.TRUE.equals(marker(screen, 1).getTag()));
        assertEquals(UiUtils.formatDate(day(1)), text(screen, R.id.tv_date));
        assertEquals(3, map(screen).getMarkers().size());

        // Persian digits are searched as the agent's code: the loaded agent first, then the
        // server's agent of that code (not the other agents, the deleted one nor the shops).
        ((TextView) screen.findViewById(R.id.et_place_search_field)).setText("۱۰۲");
        screen.findViewById(R.id.iv_search_places).performClick();
        ListView results = screen.findViewById(R.id.lv_place_search_result);
        settleUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());

        map(screen).tap(marker(screen, 1));
        assertTrue(shown(screen, R.id.sliding_up_selector_layout));
        assertEquals("نمایندگی ۱۰۲", text(screen, R.id.tv_agent_name));
        assertTrue(shown(screen, R.id.ll_agent_picker_container));
        screen.findViewById(R.id.fab_agent_pick).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("102", ((SelectableAgent) result.getSerializableExtra("agent")).getAgentCode());
        assertEquals(UiUtils.formatDate(day(1)), result.getStringExtra("date"));
        assertEquals("NAAP13ED0CJ123456", result.getStringExtra("chassisNumber"));
    }

    @Test
    public void anAgentWithoutFreeTurnsCannotBePickedAndTheDayStaysInItsWindow() {
        MapRoutes.of(server).bookTurn(UiUtils.formatServerDate(day(0)), "2", "102");
        AgentSelectorActivity screen = start("2");
        // Full (102: its turn is taken) and not serving the shift (105) show different ribbons
        // and no pick button.
        int[] ribbons = {R.drawable.img_red_ribbon_capacity_limited, R.drawable.img_red_ribbon_expert_limited};
        for (int i = 0; i < 2; i++) {
            map(screen).tap(marker(screen, i + 1));
            assertEquals(false, marker(screen, i + 1).getTag());
            assertTrue(shown(screen, R.id.iv_off_service));
            assertEquals(View.GONE, screen.findViewById(R.id.ll_agent_picker_container).getVisibility());
            assertEquals(ribbons[i], shadowOf(((android.widget.ImageView) screen.findViewById(R.id.iv_off_service))
                    .getDrawable()).getCreatedFromResId());
        }

        // The day cannot go back before today.
        screen.findViewById(R.id.tv_pre_day).performClick();
        assertEquals(screen.getString(R.string.out_of_date), ShadowToast.getTextOfLatestToast());
        assertEquals(UiUtils.formatDate(day(0)), text(screen, R.id.tv_date));
    }
}
