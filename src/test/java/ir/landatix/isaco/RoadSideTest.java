/*
 * Drives the road-side help screens against a stub server under Robolectric: opening a request,
 * resuming and tracking it, reading its bill, and listing past requests and their bills. The
 * private helpers set up shared state first. They sign in, register a vehicle and send a request
 * through the stub routes, and save a local ZaldatoHistory, so the screens started afterwards find
 * that data. Each test launches activities directly or catches the intent a click would start. It
 * then waits with settle, settleUntil or advance for asynchronous calls, and asserts on views,
 * stored data and what the stub recorded.
 */
package ir.landatix.isaco;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import ir.landatix.isaco.activities.AutoclickHistoryActivity;
import ir.landatix.isaco.activities.AutoclickHistoryItemActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.TurnActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.activities.ZaldatoActivity;
import ir.landatix.isaco.activities.ZaldatoHistoryActivity;
import ir.landatix.isaco.activities.ZaldatoInquiryActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.profile.AutoClickZaldatoHistory;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;
import shared.app.core.utils.UiUtils;
import stubserver.ServiceRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoadSideTest extends ServiceTestBase {

    /**
     * Opens the request screen only after signing in and turning GPS on, then lets pending work
     * run for 300 ms so the fields the screen fills on start are ready.
     */
    private ZaldatoActivity openZaldato() {
        signedIn();
        setGps(true);
        ZaldatoActivity zaldato = Robolectric.buildActivity(ZaldatoActivity.class, ZaldatoActivity.createIntent(app())).setup().get();
        settle(300);
        return zaldato;
    }

    /** A request an earlier run of the app sent for the vehicle at Vanak square (battery). */
    private ZaldatoHistory openedRequest() throws Exception {
        // Registers the vehicle first because the request call needs the registerId that
        // registration returns.
        String registerId = call("/Emd/RegisterMobile", new JSONObject().put("shomareshasi", VIN).put("vin", VIN)
                .put("shomaremotor", "124K0765432").put("pelak", "ایران44ص22333").put("firstname", "مریم")
                .put("lastname", "احمدی").put("mobile", MOBILE)).getJSONObject("Data").getString("registerId");
        String requestId = call("/Emd/RequestZaldato", new JSONObject().put("RegisterID", registerId).put("Irad", "2")
                .put("Kilometer", "45000").put("X", "35.7575").put("Y", "51.4098").put("Address", "منطقه ۳"))
                .getJSONObject("Data").getString("requestId");
        // Saving the entry locally is what lets the request screen offer this request later, as
        // j66 relies on.
        ZaldatoHistory history = new ZaldatoHistory(registerId, requestId, "سمند LX", CHASSIS, UiUtils.formatDate(new Date()),
                "0", "خاموشی خودرو", "");
        history.save();
        return history;
    }

    /** The vehicle's requests as the server lists them. */
    private ZaldatoHistory[] serverHistory() throws Exception {
        // Gson maps the Data array straight onto ZaldatoHistory objects, so the server's field
        // names must match that class.
        return new Gson().fromJson(call("/Emd/ZaldatoForiHistory", new JSONObject().put("Mobile", MOBILE).put("ShomereShasi", VIN))
                .getJSONArray("Data").toString(), ZaldatoHistory[].class);
    }

    private static CameraPosition camera(ZaldatoInquiryActivity inquiry) {
        // A one-element array is used because the lambda cannot assign a local variable; the
        // method returns null if the map callback has not run by the time it returns.
        CameraPosition[] camera = new CameraPosition[1];
        ((MapView) inquiry.findViewById(R.id.mv_emdadgar_location)).getMapAsync(map -> camera[0] = map.getCameraPosition());
        return camera[0];
    }

    /** The title and price texts of the bill's rows. */
    private static String rows(android.app.Activity activity) {
        LinearLayout services = activity.findViewById(R.id.ll_services);
        StringBuilder out = new StringBuilder();
        // Children that are not ViewGroups are skipped, so only row layouts give a line. Each line
        // is "title: price" plus a newline, and the price text already ends in the currency and a
        // space.
        for (int i = 0; i < services.getChildCount(); i++)
            if (services.getChildAt(i) instanceof ViewGroup)
                out.append(((TextView) services.getChildAt(i).findViewById(R.id.tv_service_title)).getText()).append(": ")
                        .append(((TextView) services.getChildAt(i).findViewById(R.id.tv_service_price)).getText()).append('\n');
        return out.toString();
    }

    @Test
    public void homeTilesOpenTurnsAndRoadSideHelp() {
        signedIn();
        // The controller is kept so the activity can be taken through destroy at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app())).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.rl_container_item_1).performClick();
        // Each click is checked through the next started intent, not by running the target screen,
        // except the turn screen, which is built to check that the stored profile fills its name
        // field.
        Intent zaldato = nextStarted(home);
        assertEquals(ZaldatoActivity.class.getName(), zaldato.getComponent().getClassName());
        home.findViewById(R.id.rl_container_item_6).performClick();
        Intent turn = nextStarted(home);
        assertEquals(TurnActivity.class.getName(), turn.getComponent().getClassName());
        assertEquals("مریم", text(Robolectric.buildActivity(TurnActivity.class, turn).setup().get(), R.id.first_name_field));
        controller.pause().stop().destroy(); // cancels the banner timer
    }

    @Test
    public void j65_requestRoadSideHelp() throws Exception {
        // The profile's last name must already be filled from the signed-in account before
        // anything is chosen.
        ZaldatoActivity zaldato = openZaldato();
        assertEquals("احمدی", text(zaldato, R.id.last_name_field));
        zaldato.findViewById(R.id.btn_turn).performClick();
        Intent picker = nextStarted(zaldato);
        assertEquals(VehicleListActivity.class.getName(), picker.getComponent().getClassName());
        // Returning a vehicle to the screen triggers registration. The spinner only gets its three
        // choices once that finishes, so the wait below is on the adapter.
        answer(zaldato, picker, new Intent().putExtra("selectedVehicle", vehicle(true)));
        Spinner irads = zaldato.findViewById(R.id.irad_spinner);
        settleUntil(() -> irads.getAdapter() != null && irads.getAdapter().getCount() == 3);
        JSONObject registration = ServiceRoutes.of(server).registration(VIN);
        assertEquals("124K0765432", registration.getString("shomaremotor")); // fetched by chassis number first
        assertEquals("ایران44ص22333", registration.getString("pelak"));
        // Registration stores the returned registerId on the single stored vehicle and does not
        // add a second vehicle.
        Vehicle stored = DataManager.getVehicles().get(0);
        assertEquals(registration.getString("registerId"), stored.getZaldatoRegisterId());
        assertEquals(1, DataManager.getVehicles().size());

        zaldato.findViewById(R.id.btn_turn).performClick();
        Intent map = nextStarted(zaldato);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("isSelectorMode", false));
        answer(zaldato, map, new Intent().putExtra("targetLatitude", 35.7575).putExtra("targetLongitude", 51.4098)
                .putExtra("targetAddress", "تهران، منطقه ۳، میدان ونک"));
        settleUntil(() -> visible(zaldato, R.id.cv_place));
        // The place card shows more than the returned address, so the whole text is compared
        // exactly.
        assertEquals("منطقه ۳، تهران، منطقه ۳، میدان ونک", text(zaldato, R.id.tv_zaldato_place));

        // Spinner position 1 is sent as Irad 2, as the request assertion below checks.
        irads.setSelection(1);
        zaldato.findViewById(R.id.btn_turn).performClick();
        // With no kilometer the click only sets an error on the field; the request goes out only
        // after the field is filled.
        assertEquals(zaldato.getString(R.string.please_fill_kilometer), ((TextView) zaldato.findViewById(R.id.kilometer_field)).getError());
        ((TextView) zaldato.findViewById(R.id.kilometer_field)).setText("45210");
        zaldato.findViewById(R.id.btn_turn).performClick();
        String message = awaitDialog("درخواست امداد شما با کد");
        // The stub answers with request id 9001, which must appear in the dialog, in the sent
        // request and in the newest local history entry.
        JSONObject request = ServiceRoutes.of(server).request("9001");
        assertTrue(message.contains("9001"));
        assertEquals(2, request.getInt("Irad"));
        assertEquals(35.7575, request.getDouble("X"), 1e-9);
        assertEquals("45210", request.getString("Kilometer"));
        assertEquals("9001", DataManager.getZaldatoHistories().get(0).getRequestId());

        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A reminder is scheduled about 30 minutes ahead: 30 × 60 × 1000 = 1,800,000 ms, with one
        // minute of slack for elapsed test time.
        assertEquals(30 * 60 * 1000L, reminder.getTriggerAtMs() - System.currentTimeMillis(), 60 * 1000L);
        // Confirming the dialog opens the tracking screen with polling on and closes the request
        // screen.
        pressOk();
        Intent inquiry = nextStarted(zaldato);
        assertEquals(ZaldatoInquiryActivity.class.getName(), inquiry.getComponent().getClassName());
        assertTrue(inquiry.getBooleanExtra("autoRefresh", false));
        assertTrue(zaldato.isFinishing());

        // Firing the reminder's PendingIntent should post a notification whose tap reopens the
        // request screen.
        reminder.operation.send();
        settle(200);
        android.app.Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(ZaldatoActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutAStoredProfileTheVehicleIsStillRegistered() {
        // Signing in without a stored profile leaves the name fields empty, so the test types
        // them. Registration must still reach the stub and carry the typed first name.
        signedIn(false);
        setGps(true);
        ZaldatoActivity zaldato = Robolectric.buildActivity(ZaldatoActivity.class, ZaldatoActivity.createIntent(app())).setup().get();
        ((TextView) zaldato.findViewById(R.id.first_name_field)).setText("مریم");
        ((TextView) zaldato.findViewById(R.id.last_name_field)).setText("احمدی");
        zaldato.findViewById(R.id.btn_turn).performClick();
        answer(zaldato, nextStarted(zaldato), new Intent().putExtra("selectedVehicle", vehicle(true)));
        settleUntil(() -> ServiceRoutes.of(server).registration(VIN) != null);
        assertEquals("مریم", ServiceRoutes.of(server).registration(VIN).optString("firstname"));
    }

    @Test
    public void j66_resumeTheLastOpenRequest() throws Exception {
        ZaldatoHistory history = openedRequest();
        ZaldatoActivity zaldato = openZaldato();
        // The resume button appears only after the screen has checked the last saved request, so
        // the test waits for it.
        settleUntil(() -> visible(zaldato, R.id.btn_inquiry_last_request));
        zaldato.findViewById(R.id.btn_inquiry_last_request).performClick();
        Intent inquiry = nextStarted(zaldato);
        assertTrue(inquiry.getBooleanExtra("autoRefresh", false));
        assertEquals(history.getRequestId(), ((ZaldatoHistory) inquiry.getSerializableExtra("zaldatoHistory")).getRequestId());
    }

    @Test
    public void aFinishedRequestIsNotOfferedAgain() throws Exception {
        ZaldatoHistory history = openedRequest();
        // Three advances take the stub request to the state that j69 sees listed as finished; the
        // screen must then hide the resume button even after 1.5 s.
        for (int i = 0; i < 3; i++)
            ServiceRoutes.of(server).advance(history.getRequestId());
        ZaldatoActivity zaldato = openZaldato();
        settle(1500);
        assertFalse(visible(zaldato, R.id.btn_inquiry_last_request));
    }

    @Test
    public void j67_trackARequestAndItsRescuer() throws Exception {
        ZaldatoHistory history = openedRequest();
        // One advance puts the request in the rescuer-dispatched state.
        ServiceRoutes.of(server).advance(history.getRequestId());
        signedIn();
        ActivityController<ZaldatoInquiryActivity> controller = Robolectric.buildActivity(ZaldatoInquiryActivity.class,
                ZaldatoInquiryActivity.createPollingIntent(app(), history)).setup();
        ZaldatoInquiryActivity inquiry = controller.get();
        // Waiting on the camera target confirms that the rescuer's position arrived and the map
        // moved to it.
        settleUntil(() -> camera(inquiry).target.getLatitude() > 35.71);
        assertEquals("امدادگر اعزام شد", text(inquiry, R.id.tv_zaldato_state));
        assertEquals("علی امدادی", text(inquiry, R.id.tv_emdadgar_name)); // the nearest rescuer
        assertEquals("۱۲ ب ۳۴۵ ایران ۱۱", text(inquiry, R.id.tv_emdadgar_plate));
        assertEquals(999, inquiry.findViewById(R.id.cv_emdadgar_location).getLayoutParams().height);
        assertTrue(camera(inquiry).target.getLatitude() < 35.73); // just left its base

        inquiry.findViewById(R.id.tv_emdadgar_mobile).performClick();
        assertEquals("tel:09125550501", nextStarted(inquiry).getDataString());
        // Pausing and resuming stands for returning from the dialer; polling must go on
        // afterwards.
        controller.pause().resume(); // back from the call

        ServiceRoutes.of(server).advance(history.getRequestId());
        // Moving the clock 3000 ms lets the next poll fetch the on-site state.
        advance(3000); // the next poll
        settleUntil(() -> text(inquiry, R.id.tv_zaldato_state).equals("امدادگر در محل"));
        // Each check moves the clock 500 ms until the camera longitude reaches the request's point
        // within 1e-6.
        settleUntil(() -> {
            advance(500); // the camera's animation
            return Math.abs(camera(inquiry).target.getLongitude() - 51.4098) < 1e-6;
        });
        // The point is the X/Y sent in openedRequest.
        assertEquals(35.7575, camera(inquiry).target.getLatitude(), 1e-6); // there
    }

    @Test
    public void j68_theBillOfAFinishedRequest() throws Exception {
        ZaldatoHistory opened = openedRequest();
        // The request is finished first, and the entry is read back from the server so the bill
        // screen gets the server's ZaldatoId.
        for (int i = 0; i < 3; i++)
            ServiceRoutes.of(server).advance(opened.getRequestId());
        ZaldatoHistory history = serverHistory()[0];
        signedIn();
        ZaldatoInquiryActivity bill = Robolectric.buildActivity(ZaldatoInquiryActivity.class,
                ZaldatoInquiryActivity.createIntent(app(), history)).setup().get();
        settleUntil(() -> ((LinearLayout) bill.findViewById(R.id.ll_services)).getChildCount() > 0);
        assertEquals("خاموشی خودرو", text(bill, R.id.tv_zaldato_irad));
        assertEquals(history.getZaldatoId(), text(bill, R.id.tv_request_code));
        assertEquals("45000", text(bill, R.id.tv_request_km));
        String rows = rows(bill);
        // The rows are parts and labour, then tax, then the totals. 600,000 + 4,500,000 =
        // 5,100,000, and 9% of that is 459,000, so 5,100,000 + 459,000 = 5,559,000 is payable.
        assertTrue(rows, rows.startsWith("عیب‌یابی برق خودرو: 600,000 ريال \nباتری ۶۰ آمپر: 4,500,000 ريال \n"
                + "مالیات بر ارزش افزوده: 459,000 ريال \nجمع مبلغ قطعات: 4,500,000 ريال \nجمع اجرت خدمات: 600,000 ريال \n"));
        assertTrue(rows, rows.endsWith("مبلغ قابل پرداخت مشتری: 5,559,000 ريال \n"));
    }

    @Test
    public void j69_roadSideHistoryOfAVehicle() throws Exception {
        ZaldatoHistory first = openedRequest();
        for (int i = 0; i < 3; i++)
            ServiceRoutes.of(server).advance(first.getRequestId());
        // A second, still open request is added, so the list must hold two entries.
        openedRequest();
        signedIn();
        ZaldatoHistoryActivity history = Robolectric.buildActivity(ZaldatoHistoryActivity.class,
                ZaldatoHistoryActivity.createIntent(app(), VIN, "سمند LX", "3001")).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        // The finished request comes first, and opening it starts the bill without polling.
        settleUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(visible(history, R.id.lyt_no_data));
        assertEquals("پایان یافته", ((ZaldatoHistory) list.getAdapter().getItem(0)).getStatus());
        list.performItemClick(null, 0, 0);
        Intent bill = nextStarted(history);
        assertFalse(bill.getBooleanExtra("autoRefresh", true));
        // The server's ZaldatoId for the entry is the request id prefixed with 7.
        assertEquals("7" + first.getRequestId(), ((ZaldatoHistory) bill.getSerializableExtra("zaldatoHistory")).getZaldatoId());
    }

    @Test
    public void anEmptyRoadSideHistoryClosesItsScreen() {
        signedIn();
        // With null as the last argument and no history on the server, the screen shows a dialog
        // and closes once it is confirmed.
        ZaldatoHistoryActivity history = Robolectric.buildActivity(ZaldatoHistoryActivity.class,
                ZaldatoHistoryActivity.createIntent(app(), VIN, "سمند LX", null)).setup().get();
        assertEquals("سابقه ای یافت نشد.", awaitDialog("سابقه"));
        pressOk();
        assertTrue(history.isFinishing());
    }

    @Test
    public void j70_autoclickHistoryOfAVehicle() {
        signedIn();
        AutoclickHistoryActivity history = Robolectric.buildActivity(AutoclickHistoryActivity.class,
                AutoclickHistoryActivity.createIntent(app(), VIN)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        settleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(visible(history, R.id.lyt_no_data));
        list.performItemClick(null, 0, 0);
        assertEquals(AutoclickHistoryItemActivity.class.getName(), nextStarted(history).getComponent().getClassName());
    }

    @Test
    public void j71_autoclickBillWithPartTooltips() {
        signedIn();
        AutoclickHistoryActivity history = Robolectric.buildActivity(AutoclickHistoryActivity.class,
                AutoclickHistoryActivity.createIntent(app(), VIN)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        // The stub holds one autoclick entry for the vehicle.
        settleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        AutoclickHistoryItemActivity item = Robolectric.buildActivity(AutoclickHistoryItemActivity.class, nextStarted(history)).setup().get();
        assertEquals("امداد در محل", text(item, R.id.tv_client_name));
        assertEquals("پایان یافته", text(item, R.id.tv_service_status));
        assertEquals("1402/10/20", text(item, R.id.tv_request_date));
        settleUntil(() -> ((LinearLayout) item.findViewById(R.id.ll_services)).getChildCount() > 0);
        assertEquals("1,362,500", text(item, R.id.tv_total_price));
        assertEquals("45210", text(item, R.id.tv_request_km));
        String rows = rows(item);
        // 400,000 labour + 850,000 part = 1,250,000, and 9% of that is 112,500, so the total is
        // 1,362,500.
        assertTrue(rows, rows.startsWith("تعویض تسمه دینام: 400,000 ريال \nتسمه دینام خودروی سواری با طول بلند: 850,000 ريال \n"
                + "مالیات بر ارزش افزوده: 112,500 ريال \n"));

        LinearLayout services = item.findViewById(R.id.ll_services);
        // Tapping the title in child 2 shows a popup holding the full part name.
        services.getChildAt(2).findViewById(R.id.tv_service_title).performClick();
        settle(200);
        PopupWindow tooltip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("تسمه دینام خودروی سواری با طول بلند", ((TextView) tooltip.getContentView()).getText().toString());
    }

    @Test
    public void autoclickEntryOutlivesItsProcessAndItsBillTakesAnyAmount() throws Exception {
        signedIn();
        // Replaces the bill route with amounts past the int range: 2,725,000,000 is more than
        // 2,147,483,647. The labour price is a word, not a number, and the screen must show it as
        // given.
        server.route("/Emd/ZaldatoBill", r -> StubServer.ok(new JSONObject().put("data", new JSONObject()
                .put("qate", new JSONArray().put(new JSONObject().put("nameQate", "موتور کامل").put("mablagh", "2500000000")))
                .put("ojrat", new JSONArray().put(new JSONObject().put("sharhOjrat", "نصب موتور").put("mablagh", "توافقی")))
                .put("jamMablaghQate", 2500000000L).put("jamMablaghMoshtari", 2725000000L))));
        AutoclickHistoryActivity history = Robolectric.buildActivity(AutoclickHistoryActivity.class,
                AutoclickHistoryActivity.createIntent(app(), VIN)).setup().get();
        ListView list = history.findViewById(R.id.lv_list);
        settleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(history);
        // Another entry's intent made before this screen starts takes nothing from it, and the
        // system recreates the screen from its intent alone, as after the process was killed.
        AutoclickHistoryItemActivity.createIntent(app(), new AutoClickZaldatoHistory());
        // Writing the intent to a Parcel and reading it back keeps only what the intent itself
        // carries.
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AutoclickHistoryItemActivity item = Robolectric.buildActivity(AutoclickHistoryItemActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("پایان یافته", text(item, R.id.tv_service_status));
        settleUntil(() -> ((LinearLayout) item.findViewById(R.id.ll_services)).getChildCount() > 0);
        assertEquals("2,725,000,000", text(item, R.id.tv_total_price));
        String rows = rows(item);
        // Labour rows are listed before part rows, and the non-numeric price still gets the
        // currency suffix.
        assertTrue(rows, rows.startsWith("نصب موتور: توافقی ريال \nموتور کامل: 2,500,000,000 ريال \n"));
    }
}
