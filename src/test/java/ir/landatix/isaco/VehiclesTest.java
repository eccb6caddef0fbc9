/*
 * Drives the vehicle screens under Robolectric against the stub server: listing and picking a
 * vehicle, adding, editing and deleting one, the golden-card dialog, the camera chassis scan and
 * the document downloads. Each test opens the list screen through vehicleList, reaches the
 * add/edit screen through startNext, types into its fields and clicks, and then checks both the
 * screen and what the server now holds. The server check goes through serverCars, so a test passes
 * only if the change really reached the server and not just the UI. Tests depend on the one car
 * the server is seeded with and on the plate letters that signIn saves.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ir.landatix.isaco.activities.AddVehicleActivity;
import ir.landatix.isaco.activities.DocumentListActivity;
import ir.landatix.isaco.activities.OcrCaptureActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.vehicle.Vehicle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static ir.landatix.isaco.VehicleSupport.MOBILE;
import static ir.landatix.isaco.VehicleSupport.dialogText;
import static ir.landatix.isaco.VehicleSupport.start;
import static ir.landatix.isaco.VehicleSupport.startNext;
import static ir.landatix.isaco.VehicleSupport.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest extends ServerTest {

    /**
     * Runs before each test, so every test starts with the seeded member signed in and the two
     * plate letters, codes 02 and 06, stored.
     */
    @Before
    public void signIn() {
        VehicleSupport.signIn();
    }

    /**
     * Posts the member's mobile number to GetUserCars and returns the Data array, reading the
     * server's state directly rather than through the app's own cache.
     */
    private JSONArray serverCars() throws Exception {
        return VehicleSupport.post(server.url() + "/Car/GetUserCars", new JSONObject().put("MobileNumber", MOBILE)).getJSONArray("Data");
    }

    /**
     * The picker flag decides whether tapping a row returns the vehicle to the caller (true) or
     * opens it for editing (false), and the service name is what each vehicle is checked against.
     */
    private VehicleListActivity vehicleList(boolean picker, String service) {
        return start(VehicleListActivity.class, VehicleListActivity.createIntent(RuntimeEnvironment.getApplication(), "کدام خودرو؟", picker, service));
    }

    /**
     * Clicks a row with a null view, passing the position as the id as well, then settles so
     * dialogs and started activities are in place before the caller asserts.
     */
    private static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_list);
        list.performItemClick(null, position, position);
        settle(600);
    }

    @Test
    public void j41_listsMyVehiclesAndReturnsThePickedOne() {
        VehicleListActivity list = vehicleList(true, "TrafficFinesInquiry");
        ListView rows = list.findViewById(R.id.lv_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The seeded car's row joins plate two-digits, letter, three-digits and region, then the
        // barcode after three spaces.
        assertEquals("12 ب 345 - 67   12345678", ((android.widget.TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(1, DataManager.getVehicles().size());
        tap(list, 0);
        // In picker mode a tap ends the screen with RESULT_OK and the chosen Vehicle as the
        // serializable extra selectedVehicle.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
        Vehicle picked = (Vehicle) Shadows.shadowOf(list).getResultIntent().getSerializableExtra("selectedVehicle");
        assertEquals("12345678", picked.getBarcode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void j41_aVehicleNotAllowedForTheServiceIsNotReturned() {
        // The seeded car is not allowed for GetOjrat, so the tap shows the not-allowed dialog and
        // the list stays open instead of returning a result.
        VehicleListActivity list = vehicleList(true, "GetOjrat");
        tap(list, 0);
        assertEquals(list.getString(R.string.vehicle_not_allowed), dialogText());
        assertFalse(list.isFinishing());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The new-vehicle screen, opened from the list's add button. */
    private AddVehicleActivity newVehicle() {
        // Non-picker mode, so the add button leads to the add screen rather than ending the list.
        VehicleListActivity list = vehicleList(false, "UserCarsList");
        list.findViewById(R.id.btn_add_new).performClick();
        return startNext(list, AddVehicleActivity.class);
    }

    /** The first vehicle of the list, opened for editing. */
    private AddVehicleActivity myVehicle() {
        VehicleListActivity list = vehicleList(false, "UserCarsList");
        // In non-picker mode, tapping row 0 starts AddVehicleActivity for the seeded car, which
        // startNext then builds from that intent.
        tap(list, 0);
        return startNext(list, AddVehicleActivity.class);
    }

    @Test
    public void j42_addsAVehicleByItsPlateChassisAndBarcode() throws Exception {
        AddVehicleActivity add = newVehicle();
        type(add, R.id.et_plate_2dig, "22");
        type(add, R.id.et_plate_3dig, "456");
        // No letter is typed, yet the server stores letter code 02, the code signIn saves for the
        // first letter.
        type(add, R.id.et_plate_ir, "11");
        type(add, R.id.chasis_field, "NAAN11FE8LH765432");
        type(add, R.id.et_barcode_field, "11223344");
        add.findViewById(R.id.btn_add_vehicle).performClick();
        settle(800);
        assertEquals("خودروی شما با موفقیت ثبت شد.", dialogText());
        clickDialog(R.id.ok_button);
        assertTrue(add.isFinishing());
        // Index 1, because the seeded car stays at index 0.
        JSONObject car = serverCars().getJSONObject(1);
        // Traced: 22 + 02 + 456 + "-" + 11 + " " + 11223344 gives "2202456-11 11223344".
        assertEquals("2202456-11 11223344", car.getString("TwoNumPelak") + car.getString("AlphabetPelak") + car.getString("ThreeNumPelak")
                + "-" + car.getString("RegionPelak") + " " + car.getString("DcvhCrdBarcd"));
        assertEquals("سمند LX", car.getString("VehicleName"));
    }

    @Test
    public void j42_aMissingPlatePartShowsItsMessageAndNothingIsSent() throws Exception {
        AddVehicleActivity add = newVehicle();
        type(add, R.id.et_plate_2dig, "22");
        type(add, R.id.et_plate_3dig, "456");
        type(add, R.id.chasis_field, "NAAN11FE8LH765432");
        type(add, R.id.et_barcode_field, "11223344");
        add.findViewById(R.id.btn_add_vehicle).performClick();
        settle(600);
        // The region field was left empty, so the error sits on that field.
        assertEquals(add.getString(R.string.error_empty_number_message), ((EditText) add.findViewById(R.id.et_plate_ir)).getError());
        type(add, R.id.et_plate_ir, "11");
        // A seven-character chassis number is too short and gets the length error, even with every
        // plate part filled in.
        type(add, R.id.chasis_field, "NAAN11F");
        add.findViewById(R.id.btn_add_vehicle).performClick();
        assertEquals(add.getString(R.string.chassis_field_length_error), ((EditText) add.findViewById(R.id.chasis_field)).getError());
        // Still only the seeded car, so neither failed attempt sent anything to the server.
        assertEquals(1, serverCars().length());
    }

    @Test
    public void j43_editsThePlateAndBarcodeOfMyVehicle() throws Exception {
        AddVehicleActivity edit = myVehicle();
        assertEquals("NAAM01CA9KK123456", ((EditText) edit.findViewById(R.id.chasis_field)).getText().toString());
        // When editing, the chassis number is shown but locked, so only plate and barcode can
        // change.
        assertFalse(edit.findViewById(R.id.chasis_field).isEnabled());
        type(edit, R.id.et_plate_3dig, "346");
        type(edit, R.id.et_barcode_field, "12345679");
        edit.findViewById(R.id.btn_add_vehicle).performClick();
        settle(800);
        assertEquals("شناسه خودرو با موفقیت ثبت شد.", dialogText());
        JSONObject car = serverCars().getJSONObject(0);
        // The three-digit part moved from 345 to 346 and the barcode from 12345678 to 12345679 on
        // the server's copy.
        assertEquals("346 12345679", car.getString("ThreeNumPelak") + " " + car.getString("DcvhCrdBarcd"));
    }

    @Test
    public void j44_deletesMyVehicleAfterConfirming() throws Exception {
        AddVehicleActivity edit = myVehicle();
        edit.findViewById(R.id.fab_remove_vehicle).performClick();
        // The first click only asks for confirmation; the car is removed only after OK is pressed.
        assertEquals("آیا از حذف این خودرو اطمینان دارید؟", dialogText());
        clickDialog(R.id.ok_button);
        assertTrue(edit.isFinishing());
        assertEquals(0, serverCars().length());
    }

    @Test
    public void j45_showsTheGoldenCardOrOffersASubscription() throws Exception {
        AddVehicleActivity edit = myVehicle();
        edit.findViewById(R.id.ll_golden_card_container).performClick();
        settle(600);
        // The dialog for the seeded car holds the last eight characters of its chassis number,
        // then the card type and expiry on separate lines.
        assertTrue(dialogText(), dialogText().contains("KK123456\nامداد ویژه طلایی\nتاریخ انقضا: 1403/12/29"));

        // Adds a second car straight on the server, as another client would, and the list screen
        // is then reopened so the new car shows up at row 1.
        VehicleSupport.post(server.url() + "/Car/AddUserNewCarV1", new JSONObject().put("MobileNumber", MOBILE)
                .put("ChassisNum", "LH765432").put("PlateSec", "44").put("PlateAlph", "د").put("PlateThr", "999").put("PlateRegion", "11"));
        VehicleListActivity list = vehicleList(false, "UserCarsList");
        tap(list, 1);
        edit = startNext(list, AddVehicleActivity.class);
        edit.findViewById(R.id.ll_golden_card_container).performClick();
        settle(600);
        assertTrue(dialogText(), dialogText().endsWith("این خودرو کارت طلایی ندارد."));
        // With no card, the dialog's cancel button is relabelled to offer buying a subscription.
        assertEquals(edit.getString(R.string.buy_subscription),
                ((Button) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button)).getText().toString());
    }

    @Test
    public void j46_readsTheChassisNumberFromTheCamera() {
        AddVehicleActivity add = newVehicle();
        add.findViewById(R.id.iv_card_scan).performClick();
        // Peeked rather than taken, so startNext can still consume the same intent, and the peeked
        // intent is later needed to route the result back.
        Intent scan = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        // Granted before the OCR screen is built, so it opens without a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Rect wholeFrame = new Rect(0, 0, 5000, 5000);
        TextRecognizer.setTextInView(new TextBlock("کارت خودرو", wholeFrame));
        OcrCaptureActivity ocr = startNext(add, OcrCaptureActivity.class);
        // A frame whose only text is the card title holds no chassis number, so the scanner keeps
        // running.
        advance(1500);
        assertFalse(ocr.isFinishing());
        TextRecognizer.setTextInView(new TextBlock("VIN NAAN11FE8LH765432", wholeFrame));
        advance(1000);
        assertTrue(ocr.isFinishing());
        // Hands the OCR screen's result to the add screen as an activity result, which puts the
        // recognized chassis number into its field.
        Shadows.shadowOf(add).receiveResult(scan, Shadows.shadowOf(ocr).getResultCode(), Shadows.shadowOf(ocr).getResultIntent());
        assertEquals("NAAN11FE8LH765432", ((EditText) add.findViewById(R.id.chasis_field)).getText().toString());
        // Called with no blocks so later tests see no text in the camera view.
        TextRecognizer.setTextInView();
    }

    @Test
    public void j47_listsTheVehicleDocumentsAndOpensTheDownloadedOne() throws Exception {
        AddVehicleActivity edit = myVehicle();
        edit.findViewById(R.id.ll_technical_details_container).performClick();
        DocumentListActivity docs = startNext(edit, DocumentListActivity.class);
        ListView list = docs.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // With the permission missing, a click only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Shadows.shadowOf(docs).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the one started intent that comes from the permission request, so the null check
        // below proves no viewer was opened.
        Shadows.shadowOf(docs).getNextStartedActivity(); // the permission request, nothing else
        assertNull(Shadows.shadowOf(docs).getNextStartedActivity());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's MimeTypeMap starts with no mappings, so the pdf type is registered to give
        // the view intent a type.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        list.performItemClick(null, 0, 0);
        settle(1500);
        Intent open = Shadows.shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        // The first document is saved as 1.pdf in the app's downloads folder, and its text shows
        // the server's file was written there.
        File file = new File(docs.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("دفترچه راهنمای خودرو"));
        assertEquals(View.GONE, docs.findViewById(R.id.loading_container).getVisibility());
    }
}
