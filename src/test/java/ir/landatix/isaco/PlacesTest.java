/*
 * Tests saved places, which the stub server stores through `MapRoutes`, and saved parkings, which
 * are stored locally through `DataManager`. The tests list entries, delete them by swiping a row,
 * open or pick a row, add a place at a point chosen on the map, and edit and delete a place.
 * Login, location, GPS, `start` and the clock helpers come from `MapTestBase`. Swiping is
 * simulated with raw touch events sent to the ListView. Dialogs are confirmed through their OK
 * button after their message has been read.
 */
package ir.landatix.isaco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ir.landatix.isaco.activities.AddPlaceActivity;
import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.ParkListActivity;
import ir.landatix.isaco.activities.PlaceListActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.profile.Parking;
import ir.landatix.isaco.models.profile.Place;
import stubserver.MapRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test seeds its own places or parkings and then opens the screen under test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends MapTestBase {

    /**
     * Gives access to the stub server's map routes, so tests can seed places for a mobile number
     * and read back what the screens saved.
     */
    private MapRoutes routes() {
        return MapRoutes.of(server);
    }

    /** A finger swipes the row at this position across the list; then touches the other row. */
    private static void swipeAway(ListView list, int position) {
        advance(100);
        // `getChildAt` indexes only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The touch point is in screen coordinates: the list's screen top, plus the row's top
        // within the list, plus half the row's height gives the row's vertical centre.
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        float x = at[0] + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of one sixth of the width each, 10 ms apart, then the finger lifts at five
        // sixths. For a 600 px list the moves reach x+100 through x+500, and the finger lifts at
        // x+500 after 60 ms.
        for (int step = 1; step <= 5; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + step * list.getWidth() / 6f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + list.getWidth() * 5 / 6f, y, 0));
        // A second, separate touch sequence (down, then cancel, 100 ms later) lands on another
        // row: row 1 when row 0 was swiped, otherwise row 0. The list therefore needs at least two
        // rows on screen.
        View other = list.getChildAt(position == 0 ? 1 : 0);
        float otherY = at[1] + other.getTop() + other.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, otherY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_CANCEL, x, otherY, 0));
    }

    /** Clicks OK on the dialog showing now and returns its text. */
    private static String confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before OK is clicked, because the click may dismiss the dialog.
        String text = ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
        dialog.findViewById(R.id.ok_button).performClick();
        return text;
    }

    @Test
    public void j37_myPlacesListSwipeDeleteAndOpen() {
        login();
        routes().addPlace(MOBILE, 35.7575, 51.4098, "محل کار");
        routes().addPlace(MOBILE, 35.7001, 51.4001, "خانه");
        // A bare host activity sends the factory's intent, and that captured intent is what starts
        // the list, as a real caller would do.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        profile.startActivity(PlaceListActivity.createPlaceListIntent(profile, "", false));
        PlaceListActivity list = start(PlaceListActivity.class, shadowOf(profile).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());

        // Swiping the first row deletes the place on the server. The wait lasts until the adapter
        // drops to one row, and the one place left on the server is the other place.
        swipeAway(rows, 0);
        settleUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("خانه", routes().places(MOBILE).get(0).optString("AdrDesc"));

        // A click on the remaining row opens the edit screen, passing that place as the `place`
        // extra.
        rows.performItemClick(null, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddPlaceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("خانه", ((Place) edit.getSerializableExtra("place")).getDesc());
    }

    @Test
    public void j38_addAPlaceWithAPointPickedOnTheMap() throws Exception {
        login();
        grantLocation();
        setGps(true);
        Activity places = Robolectric.buildActivity(Activity.class).setup().get();
        places.startActivity(AddPlaceActivity.createIntent(places, null));
        AddPlaceActivity add = start(AddPlaceActivity.class, shadowOf(places).getNextStartedActivity());
        EditText name = add.findViewById(R.id.et_place_name_field);
        // Saving with an empty name only sets an error on the name field.
        add.findViewById(R.id.btn_add_place).performClick();
        assertEquals(add.getString(R.string.empty_field_error_fa), name.getError().toString());

        name.setText("باشگاه");
        add.findViewById(R.id.iv_add_place_location).performClick();
        // The location icon opens the map for a result with request code 108. The map is then
        // started from that same intent.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(108, pick.requestCode);
        MapActivity map = start(MapActivity.class, pick.intent);
        playLocation(35.7575, 51.4098);
        advance(300);
        // After the played GPS fix, the wait lasts until the map shows an address for that point,
        // so the address is ready before it is selected.
        settleUntil(() -> ((TextView) map.findViewById(R.id.txt_address)).getText().toString().startsWith("تهران"));
        map.findViewById(R.id.btnSelectPlace).performClick();
        // The map's own result intent is handed back to the add screen, which then shows the
        // chosen address.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("تهران، منطقه ۳، میدان ونک", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());

        add.findViewById(R.id.btn_add_place).performClick();
        // Saving is asynchronous, so the test waits for the result dialog. It then checks the
        // stored name and latitude before confirming, which finishes the screen.
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<JSONObject> saved = routes().places(MOBILE);
        assertEquals(1, saved.size());
        assertEquals("باشگاه", saved.get(0).getString("AdrDesc"));
        assertEquals(35.7575, saved.get(0).getDouble("AdrLat"), 1e-6);
        assertEquals("مکان جدید با موفقیت ثبت شد.", confirmDialog());
        assertTrue(add.isFinishing());
    }

    @Test
    public void j39_editAndDeleteAPlace() {
        login();
        int id = routes().addPlace(MOBILE, 35.7001, 51.4001, "خانه");
        // The place carries the id the stub server assigned, so saving from the edit screen
        // updates that record instead of adding a new one.
        Place place = new Place(id, 35.7001, 51.4001, "خانه");
        AddPlaceActivity edit = start(AddPlaceActivity.class, AddPlaceActivity.createIntent(app(), place));
        EditText name = edit.findViewById(R.id.et_place_name_field);
        assertEquals("خانه", name.getText().toString());
        name.setText("خانه پدری");
        edit.findViewById(R.id.btn_add_place).performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("خانه پدری", routes().places(MOBILE).get(0).optString("AdrDesc"));
        confirmDialog();
        assertTrue(edit.isFinishing());

        AddPlaceActivity delete = start(AddPlaceActivity.class, AddPlaceActivity.createIntent(app(), place));
        // The remove button asks for confirmation. Only after OK does the delete reach the server
        // and the screen finish, which the test waits for.
        delete.findViewById(R.id.fab_remove_place).performClick();
        confirmDialog();
        settleUntil(delete::isFinishing);
        assertTrue(routes().places(MOBILE).isEmpty());
        assertTrue(delete.isFinishing());
    }

    @Test
    public void j40_parkingListSwipeDeleteAndPick() {
        // Parkings are saved locally through `DataManager`, so this test needs no login and no
        // server routes.
        for (String title : new String[]{"پارکینگ خانه", "پارکینگ محل کار"}) {
            Parking parking = new Parking();
            parking.setTitle(title);
            parking.setDesc("تهران");
            parking.setLat(35.7);
            parking.setLng(51.4);
            DataManager.saveParking(parking);
        }
        // `pickerMode` makes a row click return that parking as a result instead of opening it.
        Intent intent = new Intent(app(), ParkListActivity.class).putExtra("scenario", "").putExtra("pickerMode", true);
        ParkListActivity list = start(ParkListActivity.class, intent);
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        swipeAway(rows, 0);
        // The deletion is checked right after the gesture, with no waiting, both in local storage
        // and in the adapter.
        assertEquals(1, DataManager.getParkingList().size());
        assertEquals(1, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        // In picker mode the click finishes the list. The result carries the remaining parking
        // under `selectedPlace`, which is the second one saved because the first was swiped away.
        assertTrue(list.isFinishing());
        Parking picked = (Parking) shadowOf(list).getResultIntent().getSerializableExtra("selectedPlace");
        assertEquals("پارکینگ محل کار", picked.getTitle());
    }
}
