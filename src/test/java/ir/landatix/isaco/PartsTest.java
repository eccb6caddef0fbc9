/*
 * Runs Robolectric tests for four areas against the stub server: checking a part serial for
 * originality, searching part prices, showing part details, and the lists menu that leads to an
 * agent's wage list. Every test signs in first, then starts a screen with `start` and drives its
 * views. It lets queued work run with `settle`, `advance` or `settleUntil` before asserting.
 * Assertions cover visible text, dialogs, started intents, and what the server recorded: inquiries
 * through `AccountRoutes` and event reports through `server.reports()`. One helper draws a QR code
 * straight into a camera preview frame so that scanning can be tested without a real camera.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import ir.landatix.isaco.activities.ListsAndAmountsActivity;
import ir.landatix.isaco.activities.MapActivity;
import ir.landatix.isaco.activities.PartDetailActivity;
import ir.landatix.isaco.activities.PartInquiryActivity;
import ir.landatix.isaco.activities.PartListActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.activities.WageListActivity;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.parts.GoodItem;
import ir.landatix.isaco.models.vehicle.Vehicle;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import stubserver.AccountRoutes;

import static ir.landatix.isaco.AfterSalesSupport.MOBILE;
import static ir.landatix.isaco.AfterSalesSupport.dialogText;
import static ir.landatix.isaco.AfterSalesSupport.next;
import static ir.landatix.isaco.AfterSalesSupport.settleUntil;
import static ir.landatix.isaco.AfterSalesSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J84-J89: part originality, part prices and details, the lists menu, wages. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends ServerTest {

    /**
     * The fixture vehicle's VIN. `dena()` gives it the chassis number `KK123456`, which is the
     * VIN's last eight characters, and the wage-list test checks that this VIN reaches the wage
     * screen.
     */
    private static final String VIN = "NAAM01CA9KK123456";

    @Before
    public void signIn() {
        // Runs before each test, so every screen here opens with a signed-in user whose mobile
        // number is `MOBILE`.
        AfterSalesSupport.signIn(server);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int line) {
        // Builds a new row view from the adapter, passing a null convertView, instead of reading
        // an on-screen child. This works even when the ListView has not laid its rows out. The
        // `line` argument is a view id inside the row, for example `android.R.id.text1`.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(line)).getText().toString();
    }

    private static void select(Spinner spinner, int position) {
        // Listeners fire after the selection is made, not inside this call. The helper waits until
        // the spinner reports the new position, then settles once more so that work started by the
        // selection (such as loading the next spinner) can finish before the caller asserts.
        spinner.setSelection(position);
        settleUntil(() -> spinner.getSelectedItemPosition() == position);
        settle(700);
    }

    private JSONObject lastReport(String event) {
        // Goes through every report in the order received and keeps overwriting `found`, so the
        // newest report with this `Event` wins. The test fails if no report matches.
        JSONObject found = null;
        for (JSONObject report : server.reports())
            if (event.equals(report.optString("Event")))
                found = report;
        assertNotNull("no " + event + " report", found);
        return found;
    }

    private static Vehicle dena() {
        // Gson fills the model straight from JSON keys, so no setters are needed. Only VIN,
        // chassis number and name are set, and every other field keeps Gson's default.
        return new Gson().fromJson("{\"VIN\":\"" + VIN + "\",\"ChasisNumber\":\"KK123456\",\"VehicleName\":\"دنا پلاس\"}", Vehicle.class);
    }

    private static Agent agent(String code, String name) {
        Agent agent = new Agent();
        agent.setAgentId(code);
        agent.setAgentName(name);
        return agent;
    }

    // ------------------------------------------------------------------ originality

    private static PartInquiryActivity inquiry() {
        // Each call opens a new inquiry screen from the intent the activity itself builds.
        return start(PartInquiryActivity.class, PartInquiryActivity.createPartInquiryIntent(app()));
    }

    private static void inquire(PartInquiryActivity inquiry, String serial) {
        ((EditText) inquiry.findViewById(R.id.et_part_serial_field)).setText(serial);
        inquiry.findViewById(R.id.btn_inquiry_originality).performClick();
        settle(800);
    }

    @Test
    public void j84_aTypedSerialIsCheckedForOriginality() {
        PartInquiryActivity inquiry = inquiry();
        inquire(inquiry, "1234567890123456");
        assertEquals("قطعه «فیلتر روغن دنا» با شماره فنی 1001100101 اصل است.\nاین سریال برای نخستین بار استعلام شد.", dialogText());
        // No location permission was granted in this test, so the inquiry carries the mobile
        // number but no `P_LAT` field.
        JSONObject sent = AccountRoutes.of(server).inquiries().get(0);
        assertEquals(MOBILE, sent.optString("P_MOB"));
        assertFalse(sent.has("P_LAT"));
    }

    @Test
    public void j84_anUnknownOrShortSerialIsRefusedAndTheLocationGoesWithTheCheck() {
        // Permission and the last known GPS fix are set before the screen starts, so the inquiry
        // can attach this position when it is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.6546);
        here.setLongitude(51.6680);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PartInquiryActivity inquiry = inquiry();
        // Five digits is too short: the field shows the short-field error, and nothing reaches the
        // server. The full-length serial below is accepted.
        inquire(inquiry, "12345");
        assertEquals(inquiry.getString(R.string.short_field_error_fa),
                ((EditText) inquiry.findViewById(R.id.et_part_serial_field)).getError().toString());
        assertTrue(AccountRoutes.of(server).inquiries().isEmpty());

        inquire(inquiry, "9999888877776666");
        assertEquals("سریال 9999888877776666 در سامانه ثبت نشده است؛ این قطعه اصل نیست.", dialogText());
        JSONObject sent = AccountRoutes.of(server).inquiries().get(0);
        assertEquals("unKnown", sent.optString("P_CITY")); // the device's geocoder named no city
        assertEquals("32.6546", sent.optString("P_LAT"));
        // The coordinate is sent in the double's shortest form, so 51.6680 arrives as "51.668"
        // with the trailing zero dropped.
        assertEquals("51.668", sent.optString("P_LON"));
    }

    /** The inquiry screen with this text held before its camera as a QR code (one frame). */
    private static PartInquiryActivity scanned(String code) throws Exception {
        // A camera permission and a back-facing camera at index 0 must exist before the activity
        // starts, so that its scanner can open `Camera.open(0)`.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PartInquiryActivity inquiry = inquiry();
        // The scanner view is taken as the first child of `camera_container`.
        ZXingScannerView scanner = (ZXingScannerView) ((FrameLayout) inquiry.findViewById(R.id.camera_container)).getChildAt(0);
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // This is the framing rectangle in preview coordinates. The QR code is encoded at exactly
        // its width and height and drawn at its offset, so the code fills the area that is
        // decoded.
        Rect rect = scanner.getFramingRectInPreview(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, rect.width(), rect.height());
        // A YUV 4:2:0 preview buffer is width × height luminance bytes followed by half as many
        // chroma bytes. For 640×480 that is 307200 + 153600 = 460800 bytes. Filling with 255 makes
        // the whole frame white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < rect.height(); y++)
            for (int x = 0; x < rect.width(); x++)
                frame[(rect.top + y) * size.width + rect.left + x] = qr.get(x, y) ? 0 : (byte) 255;
        // Hands the single frame straight to the scanner's preview callback. No preview loop runs
        // in the test.
        scanner.onPreviewFrame(frame, camera);
        settle(300);
        return inquiry;
    }

    @Test
    @Config(qualifiers = "land")
    public void j84_aScannedQrCodeFillsTheSerial() throws Exception {
        // A scanned serial only fills the field. The originality check still needs the button
        // click that follows.
        PartInquiryActivity inquiry = scanned("2234567890123456");
        assertEquals("2234567890123456", text(inquiry, R.id.et_part_serial_field));
        inquiry.findViewById(R.id.btn_inquiry_originality).performClick();
        settle(800);
        assertTrue(dialogText(), dialogText().startsWith("قطعه «فیلتر روغن سمند»"));
    }

    @Test
    @Config(qualifiers = "land")
    public void j84_aQrCodeOfAnotherKindIsRefused() throws Exception {
        // Text that is not a part serial gets a refusal dialog, and the serial field stays empty.
        PartInquiryActivity inquiry = scanned("WWW.EXAMPLE.COM");
        assertEquals("بارکد اسکن شده مربوط به محصولات اگزمپل نمیباشد.", dialogText());
        assertEquals("", text(inquiry, R.id.et_part_serial_field));
    }

    // ------------------------------------------------------------------ prices

    private PartListActivity partList() {
        PartListActivity parts = start(PartListActivity.class, PartListActivity.createIntent(app()));
        // Waits until the car-group spinner holds four entries, which means the groups have
        // arrived from the server before any test uses them.
        settleUntil(() -> ((Spinner) parts.findViewById(R.id.et_vehicle_group_spinner2)).getCount() == 4);
        return parts;
    }

    /** Answers the vehicle question the price list asks on opening: the user's vehicle, or none. */
    private void answerVehicle(PartListActivity parts, boolean pick) {
        // On opening, the price list starts a vehicle picker for a result, with request code 0 and
        // the `GetPartPriceByGdm` scenario. Returning `RESULT_CANCELED` means the user chose no
        // vehicle.
        ShadowActivity.IntentForResult ask = shadowOf(parts).getNextStartedActivityForResult();
        assertEquals(0, ask.requestCode);
        assertEquals("GetPartPriceByGdm", ask.intent.getStringExtra("scenario"));
        if (!pick) {
            shadowOf(parts).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // To pick, the real picker is started from the same intent and its first row is clicked.
        // Its result code and intent are then handed back to the price list, just as the framework
        // would deliver them.
        VehicleListActivity picker = start(VehicleListActivity.class, ask.intent);
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        shadowOf(parts).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(800);
        advance(600);
    }

    @Test
    public void j85_aPartIsFoundByItsNumber() {
        PartListActivity parts = partList();
        answerVehicle(parts, false);
        ((EditText) parts.findViewById(R.id.et_part_code_field)).setText("1001100101");
        // The search-by-number button becomes enabled once a code is typed, and the click below
        // runs the search.
        assertTrue(parts.findViewById(R.id.btn_search_parts1).isEnabled());
        parts.findViewById(R.id.btn_search_parts1).performClick();
        settle(800);
        ListView results = parts.findViewById(R.id.lv_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("فیلتر روغن دنا", row(results, 0, android.R.id.text1));
        // The second line joins the part number and the price, with thousands separators: 450000
        // becomes "450,000".
        assertEquals("1001100101   450,000 ریال", row(results, 0, android.R.id.text2));
        // After results arrive, the search card is hidden and a `PartSearch` report carrying the
        // typed query has been sent.
        assertFalse(parts.findViewById(R.id.cv_search1).isShown());
        assertEquals("1001100101", lastReport("PartSearch").optString("Query"));
    }

    @Test
    public void j85_aPartIsFoundByTextForThePickedVehicle() {
        PartListActivity parts = partList();
        answerVehicle(parts, true);
        assertEquals("دنا پلاس", text(parts, R.id.tv_vehicle_name));
        Spinner cars = parts.findViewById(R.id.et_vehicle_group_spinner2);
        // Picking a vehicle also locks the car-group spinner at the group matching that vehicle,
        // so the user cannot change it.
        assertEquals(1, cars.getSelectedItemPosition()); // دنا, from the chassis
        assertFalse(cars.isEnabled());
        parts.findViewById(R.id.btn_search_parts_text).performClick(); // fewer than 3 letters: disabled
        ((EditText) parts.findViewById(R.id.et_part_text_field)).setText("فیلتر");
        parts.findViewById(R.id.btn_search_parts_text).performClick();
        settle(800);
        ListView results = parts.findViewById(R.id.lv_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("فیلتر روغن دنا (ایساکو)", row(results, 0, android.R.id.text1));
        // The toggle button shows the search card again after results have hidden it.
        parts.findViewById(R.id.btn_search_toggle).performClick();
        assertTrue(parts.findViewById(R.id.cv_search1).isShown());
    }

    @Test
    public void j86_aPartIsFoundByCarGroupPartGroupAndPartName() {
        PartListActivity parts = partList();
        answerVehicle(parts, false);
        select(parts.findViewById(R.id.et_vehicle_group_spinner2), 2); // سمند
        // The part group is chosen in a dialog with a searchable list, not a native spinner popup.
        // Typing in `et_selection_search` filters that list.
        parts.findViewById(R.id.et_part_group_spinner).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView list = groups.findViewById(R.id.lv_selection);
        assertEquals(4, list.getAdapter().getCount()); // the prompt, then برق خودرو, ترمز, موتور
        ((EditText) groups.findViewById(R.id.et_selection_search)).setText("موتور");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 refers to the filtered list, so this click picks the one matching group. The
        // part-name spinner then loads and is waited for.
        list.performItemClick(null, 0, 0);
        settle(800);
        assertEquals("موتور", text(parts, R.id.et_part_group_spinner));
        Spinner names = parts.findViewById(R.id.et_part_name_spinner);
        settleUntil(() -> names.getCount() == 2);
        select(names, 1);
        parts.findViewById(R.id.btn_search_parts2).performClick();
        settle(800);
        ListView results = parts.findViewById(R.id.lv_list);
        assertEquals("فیلتر روغن سمند", row(results, 0, android.R.id.text1));
        // The group search sends a `PartGroupSearch` report that names the chosen car group.
        assertEquals("سمند", lastReport("PartGroupSearch").optString("CarGroup"));
    }

    @Test
    public void j86_theSearchAsksForACarGroupFirst() {
        PartListActivity parts = partList();
        answerVehicle(parts, false);
        // With no car group chosen, the group search stops at a prompt dialog.
        parts.findViewById(R.id.btn_search_parts2).performClick();
        assertEquals("نوع خودرو را انتخاب نمایید", dialogText());
    }

    @Test
    public void j87_aFoundPartOpensItsDetails() {
        PartListActivity parts = partList();
        answerVehicle(parts, false);
        ((EditText) parts.findViewById(R.id.et_part_code_field)).setText("1001100101");
        parts.findViewById(R.id.btn_search_parts1).performClick();
        settle(800);
        ListView results = parts.findViewById(R.id.lv_list);
        // Clicking a row view built by the adapter opens the detail screen. `next` returns the
        // intent that the click started.
        results.getAdapter().getView(0, null, results).performClick();
        PartDetailActivity detail = start(PartDetailActivity.class, next(parts, PartDetailActivity.class));
        assertEquals("450,000 ریال ", text(detail, R.id.tv_price));
        assertEquals("فیلتر روغن موتور EF7", text(detail, R.id.tv_part_description));
        assertEquals("رزوه M20، فشار باز شدن سوپاپ ۱ بار", text(detail, R.id.tv_tech_propertise));
        assertEquals("فیلتران ایران", text(detail, R.id.tv_part_creator));
        // The detail screen shows weight split into kilograms and grams, so 350 g appears as "0 kg
        // 350 g".
        assertEquals("0 kg 350 g", text(detail, R.id.tv_part_weight));
    }

    @Test
    public void j87_missingDetailsAreSaidSo() {
        // Some constructor arguments are empty strings. The detail screen then shows placeholder
        // sentences for technical details and weight instead of blank fields.
        GoodItem part = new GoodItem("فیلتر روغن سمند", "1001200101", "", "380000", "YES", "380000", "");
        PartDetailActivity detail = start(PartDetailActivity.class, new Intent(app(), PartDetailActivity.class).putExtra("part", part));
        assertEquals("جزئیات فنی موجود نیست", text(detail, R.id.tv_tech_propertise));
        assertEquals("وزن این قطعه موجود نیست", text(detail, R.id.tv_part_weight));
    }

    // ------------------------------------------------------------------ lists and wages

    @Test
    public void j88_theListsMenuOpensThePriceListOrTheWagesOfAVehicleAtAnAgent() {
        ListsAndAmountsActivity lists = start(ListsAndAmountsActivity.class, new Intent(app(), ListsAndAmountsActivity.class));
        // The parts tile opens the price list directly. The wages tile first asks for a vehicle,
        // using the `GetOjrat` scenario.
        lists.findViewById(R.id.ll_parts_list_container).performClick();
        next(lists, PartListActivity.class);
        lists.findViewById(R.id.ll_wages_list_container).performClick();
        ShadowActivity.IntentForResult vehicle = shadowOf(lists).getNextStartedActivityForResult();
        assertEquals("GetOjrat", vehicle.intent.getStringExtra("scenario"));
        // The vehicle answer is delivered directly, without running the picker. The screen then
        // opens the map in agent mode to ask for an agent.
        shadowOf(lists).receiveResult(vehicle.intent, Activity.RESULT_OK, new Intent().putExtra("selectedVehicle", dena()));
        ShadowActivity.IntentForResult map = shadowOf(lists).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), map.intent.getComponent().getClassName());
        assertTrue(map.intent.getBooleanExtra("isAgentMode", false));
        shadowOf(lists).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("agent", agent("101", "نمایندگی ۱۰۱")));
        // Once both answers are in, the wage list is opened carrying the chosen vehicle and agent
        // as serializable extras.
        Intent wages = next(lists, WageListActivity.class);
        assertEquals(VIN, ((Vehicle) wages.getSerializableExtra("vehicle")).getVin());
        assertEquals("101", ((Agent) wages.getSerializableExtra("agent")).getAgentId());
    }

    @Test
    public void j89_theWagesOfAnAgentForAVehicleAreListed() {
        WageListActivity wages = start(WageListActivity.class, WageListActivity.createIntent(app(), dena(), agent("101", "نمایندگی ۱۰۱")));
        // The label combines the agent's name with the vehicle's name.
        assertEquals("اجرت‌های نمایندگی ۱۰۱ برای دنا پلاس", text(wages, R.id.tv_scen_label));
        ListView list = wages.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("تعویض روغن موتور", row(list, 0, android.R.id.text1));
        // Each row's second line holds the wage, with thousands separators, followed by the car
        // group.
        assertEquals("450,000 ریال   دنا", row(list, 0, android.R.id.text2));
        assertEquals("612,000 ریال   دنا", row(list, 1, android.R.id.text2)); // a whole thousand is not rounded up

        // An agent code the stub server does not know produces the "agent not found" dialog
        // instead of a list.
        start(WageListActivity.class, WageListActivity.createIntent(app(), dena(), agent("999", "نمایندگی ناشناس")));
        assertEquals("نمایندگی یافت نشد.", dialogText());
    }
}
