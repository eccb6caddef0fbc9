package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.landatix.isaco.activities.AddVehicleActivity;
import ir.landatix.isaco.activities.GhabziNoKhalafiActivity;
import ir.landatix.isaco.activities.GhabziNoKhalafiListActivity;
import ir.landatix.isaco.activities.KhalafiActivity;
import ir.landatix.isaco.activities.KhalafiDetailsActivity;
import ir.landatix.isaco.activities.KhalafiListActivity;
import ir.landatix.isaco.activities.PaymentHistoryActivity;
import ir.landatix.isaco.activities.VehicleListActivity;
import ir.landatix.isaco.models.Khalafi;
import ir.landatix.isaco.models.vehicle.Vehicle;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static ir.landatix.isaco.VehicleSupport.MOBILE;
import static ir.landatix.isaco.VehicleSupport.call;
import static ir.landatix.isaco.VehicleSupport.clickDialog;
import static ir.landatix.isaco.VehicleSupport.dialogText;
import static ir.landatix.isaco.VehicleSupport.start;
import static ir.landatix.isaco.VehicleSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FinesTest extends ServerTest {

    /**
     * The police site's form page on the test server. The j54 tests compare the URL the web view
     * loads against server.url() plus this exact string, so it must match character for character,
     * repeated siteid included.
     */
    private static final String FORM = "/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2371666";
    /**
     * The page the police form posts to; policeResult and the j54 tests send their form data here.
     */
    private static final String RESULT = "/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2542";

    @Before
    public void signIn() throws Exception {
        // Beyond signing in, this setup grants the camera permission and registers a back camera
        // at index 0, which the scanner and Camera.open(0) in the scan test use.
        VehicleSupport.signIn();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only facing is set; the other CameraInfo fields keep their defaults.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // a second vehicle of the user, with no barcode: 44 د 999 - 11
        VehicleSupport.post(server.url() + "/Car/AddUserNewCarV1", new JSONObject().put("MobileNumber", MOBILE)
                .put("ChassisNum", "LH765432").put("PlateSec", "44").put("PlateAlph", "د").put("PlateThr", "999").put("PlateRegion", "11"));
    }

    /**
     * Works for EditText fields too, since EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fines inquiry as Home opens it, with the user's vehicle of the given row picked. */
    private GhabziNoKhalafiActivity inquiryFor(int row) {
        // The inquiry starts the vehicle picker for a result as soon as it opens. Peeking keeps
        // that intent queued, so startNext can still take it, and the copy held here later matches
        // the result to its request.
        GhabziNoKhalafiActivity inquiry = start(GhabziNoKhalafiActivity.class, new Intent(RuntimeEnvironment.getApplication(), GhabziNoKhalafiActivity.class));
        Intent pick = Shadows.shadowOf(inquiry).peekNextStartedActivityForResult().intent;
        VehicleListActivity picker = startNext(inquiry, VehicleListActivity.class);
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, row, row);
        // Robolectric does not return results between separately built activities, so the picker's
        // result code and intent are handed to the inquiry by hand.
        Shadows.shadowOf(inquiry).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // Gives the inquiry time to act on the picked vehicle, which for a vehicle with a barcode
        // means filling it and moving on to the fines list.
        settle(800);
        return inquiry;
    }

    private GhabziNoKhalafiListActivity finesOfMyFirstVehicle() {
        return startNext(inquiryFor(0), GhabziNoKhalafiListActivity.class);
    }

    @Test
    public void j52_inquiresTheFinesOfThePickedVehicleByItsBarcode() {
        GhabziNoKhalafiActivity inquiry = inquiryFor(0);
        // Row 0 is the user's first vehicle, whose barcode 12345678 is filled in once it is
        // picked.
        assertEquals("12345678", text(inquiry, R.id.et_part_serial_field));
        // The inquiry finishes itself once it has opened the fines list for that barcode.
        assertTrue(inquiry.isFinishing());
        GhabziNoKhalafiListActivity fines = startNext(inquiry, GhabziNoKhalafiListActivity.class);
        // Two fines totalling 800,000. j53 shows the first at 500,000, so the second comes to
        // 300,000. The batch list prints the total with thousands separators.
        assertEquals(2, ((RecyclerView) fines.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("مجموع جریمه‌ها: 800,000 ریال", text(fines, R.id.tv_scen_label));
        // The plate is shown over four fields. Joined here they read 12, ب, 345 and, after the
        // dash, region 67.
        assertEquals("12ب345-67", text(fines, R.id.et_plate_2dig) + text(fines, R.id.sp_plate_letter)
                + text(fines, R.id.et_plate_3dig) + "-" + text(fines, R.id.et_plate_ir));
    }

    @Test
    public void j52_aBarcodeOfAnotherPlateIsRefused() {
        // The tests that pick row 1 expect a vehicle with no barcode, which the post in signIn
        // adds; for it the inquiry opens a dialog instead of filling the field.
        GhabziNoKhalafiActivity inquiry = inquiryFor(1);
        // Lets the dialog the inquiry opens for a vehicle with no barcode appear before its text
        // is read.
        advance(200);
        assertTrue(dialogText(), dialogText().startsWith("راهنما"));
        ((EditText) inquiry.findViewById(R.id.et_part_serial_field)).setText("12345678");
        inquiry.findViewById(R.id.btn_inquiry_originality).performClick();
        settle(800);
        assertTrue(dialogText(), dialogText().startsWith("بارکد وارد شده متعلق به این خودرو نمی باشد"));
    }

    @Test
    @Config(qualifiers = "land")
    public void j52_aScannedBarcodeIsReadFromTheCameraFrame() throws Exception {
        GhabziNoKhalafiActivity inquiry = inquiryFor(1);
        // The scanner view is the first child the inquiry puts into the camera container.
        ZXingScannerView scanner = (ZXingScannerView) ((FrameLayout) inquiry.findViewById(R.id.camera_container)).getChildAt(0);
        // Opens the back camera registered in signIn. Its shadow's parameters give the preview
        // size the frame must have.
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The scanner's framing rectangle in preview coordinates; the barcode is drawn exactly
        // there, at that width and height.
        Rect rect = scanner.getFramingRectInPreview(size.width, size.height);
        BitMatrix bars = new Code128Writer().encode("87654321", BarcodeFormat.CODE_128, rect.width(), rect.height());
        // The size of a YUV 4:2:0 frame such as NV21: a full-size luma plane of width × height
        // bytes plus half that again for colour. A 640 × 480 preview would give 307,200 + 153,600
        // = 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Everything starts white (255). Only the luma bytes written below carry the barcode.
        java.util.Arrays.fill(frame, (byte) 255);
        // Writes into the luma plane only: the byte for row top+y and column left+x is at (top+y)
        // × width + left + x, black (0) for each bar and white otherwise.
        for (int y = 0; y < rect.height(); y++)
            for (int x = 0; x < rect.width(); x++)
                frame[(rect.top + y) * size.width + rect.left + x] = bars.get(x, y) ? 0 : (byte) 255;
        // Hands the frame to the scanner as the camera would. The decoded text must land in the
        // barcode field.
        scanner.onPreviewFrame(frame, camera);
        settle(300);
        assertEquals("87654321", text(inquiry, R.id.et_part_serial_field));
        inquiry.findViewById(R.id.btn_inquiry_originality).performClick();
        settle(800);
        GhabziNoKhalafiListActivity fines = startNext(inquiry, GhabziNoKhalafiListActivity.class);
        // The scanned barcode 87654321 has one fine on the server, against two for 12345678.
        assertEquals(1, ((RecyclerView) fines.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void j53_paysTheSelectedFinesInOneBatchAndComesBack() throws Exception {
        GhabziNoKhalafiListActivity fines = finesOfMyFirstVehicle();
        RecyclerView list = fines.findViewById(R.id.rv_list);
        // Selecting only the first fine sets the pay button to its amount, 500,000.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("پرداخت 500,000 ریال", text(fines, R.id.btn_bill));
        fines.findViewById(R.id.btn_bill).performClick();
        settle(800);
        // Paying opens the bank page outside the app as a VIEW intent, whose data URL the test
        // then follows itself.
        Intent page = Shadows.shadowOf(fines).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(fines.findViewById(R.id.btn_bill).isEnabled()); // after Back from the bank page the list can pay again
        // the browser: the payment page, its pay link, then the page that returns to the app
        String pay = Jsoup.parse(call(page.getDataString(), null, null)).getElementById("pay").attr("href");
        String back = Jsoup.parse(call(server.url() + pay, null, null)).getElementById("return").attr("href");
        assertTrue(back, back.startsWith("isaco://path?Status=1&BarCode=12345678&SabtSt="));

        // The app is reopened by that link, the way the system would start the list for a VIEW
        // intent with that URI.
        GhabziNoKhalafiListActivity returned = start(GhabziNoKhalafiListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        // Lets the list show its payment-success dialog, which reads the link's status.
        advance(600);
        assertEquals(returned.getString(R.string.khalafi_payment_is_success), dialogText());
        clickDialog(R.id.ok_button);
        // Confirming the dialog reopens the list with updated fines: only the one paid is marked
        // paid.
        Intent again = Shadows.shadowOf(returned).getNextStartedActivity();
        ArrayList<Khalafi> updated = again.getParcelableArrayListExtra("khalafiArrayList");
        assertTrue(updated.get(0).isPaid());
        assertEquals(false, updated.get(1).isPaid());
    }

    /** The police site's result page for a barcode, as the browser gets it after the form. */
    private Document policeResult(String barcode) throws Exception {
        Document form = Jsoup.parse(call(server.url() + FORM, null, null));
        return Jsoup.parse(call(server.url() + RESULT, "application/x-www-form-urlencoded", "capid="
                + form.select("input[name=capid]").val() + "&hashtraghami=" + barcode + "&capcha=" + form.getElementById("capimg").attr("alt")));
    }

    /**
     * Reaches the police inquiry as a user does: the vehicle list in UserCarsList mode, the first
     * vehicle, then its fines entry on the vehicle screen.
     */
    private KhalafiActivity policeInquiry() {
        VehicleListActivity list = start(VehicleListActivity.class, VehicleListActivity.createIntent(RuntimeEnvironment.getApplication(), "", false, "UserCarsList"));
        ((ListView) list.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        AddVehicleActivity vehicle = startNext(list, AddVehicleActivity.class);
        vehicle.findViewById(R.id.ll_khalafi_details_container).performClick();
        return startNext(vehicle, KhalafiActivity.class);
    }

    @Test
    public void j54_inquiresThroughThePoliceSite() throws Exception {
        KhalafiActivity site = policeInquiry();
        WebView web = site.findViewById(R.id.wvkhalafi);
        ShadowWebView browser = Shadows.shadowOf(web);
        WebViewClient client = browser.getWebViewClient();
        KhalafiActivity.JsInterface js = (KhalafiActivity.JsInterface) browser.getJavascriptInterface("Android");
        String formUrl = browser.getLastLoadedUrl();
        // The screen's web view opens the police form first.
        assertEquals(server.url() + FORM, formUrl);
        // the page loads and the injected scripts report its date and captcha
        client.onPageStarted(web, formUrl, null);
        Document form = Jsoup.parse(call(formUrl, null, null));
        client.onPageFinished(web, formUrl);
        // Plays back what the injected scripts would report through the Android interface: the
        // date in the blue span, the captcha image's src and the PrintArea contents.
        js.settarikh(form.select("span[style*=COLOR: blue]").html());
        js.getResult(form.getElementById("capimg").attr("src"));
        js.checkCapchaistrue(form.getElementById("PrintArea").html());
        settle(300);
        // The last-update label ends with the date the page reported.
        assertTrue(text(site, R.id.txt_last_update).endsWith(form.select("span[style*=COLOR: blue]").html()));
        // The captcha image reported by src is shown in the screen's image view.
        assertNotNull(((ImageView) site.findViewById(R.id.imgkhalaficaptcha)).getDrawable());

        ((EditText) site.findViewById(R.id.et_part_serial_field)).setText("12345678");
        ((EditText) site.findViewById(R.id.et_capcha_field)).setText(form.getElementById("capimg").attr("alt"));
        // Submitting fills the page's form by loading a javascript: URL, which the shadow records
        // as the last loaded URL.
        site.findViewById(R.id.btn_inquiry_originality).performClick();
        // the form is sent with what the injected script filled in
        List<String> filled = new ArrayList<>();
        // Takes the argument of each val("...") call in that script, in order. Each is read as a
        // JSON string to undo its escaping, so the first is the barcode and the second the
        // captcha.
        Matcher m = Pattern.compile("val\\((\"[^\"]*\")\\)").matcher(browser.getLastLoadedUrl());
        while (m.find()) filled.add(new JSONArray("[" + m.group(1) + "]").getString(0));
        // Posts the form with exactly what the script filled in, as the browser would have.
        Document result = Jsoup.parse(call(server.url() + RESULT, "application/x-www-form-urlencoded",
                "capid=" + form.select("input[name=capid]").val() + "&hashtraghami=" + filled.get(0) + "&capcha=" + filled.get(1)));
        client.onPageFinished(web, server.url() + RESULT);
        // Plays back what the injected script reports from the result page: plate parts, count,
        // total and the fines table body.
        js.goTokhalafiInfo(result.getElementById("p5").html(), result.getElementById("p4").html(), result.getElementById("p3").html(),
                result.getElementById("jam").html(), result.getElementById("SpnSumPrices").html(), result.select("#t1 > tbody").html());
        settle(300);
        Intent found = Shadows.shadowOf(site).getNextStartedActivity();
        assertEquals(KhalafiListActivity.class.getName(), found.getComponent().getClassName());
        // The list is started with the plate parts, count and total from the site. Joined with
        // spaces they read ب12, 345, 67, 2 and 800000.
        assertEquals("ب12 345 67 2 800000", found.getStringExtra("p1") + " " + found.getStringExtra("p2") + " "
                + found.getStringExtra("p3") + " " + found.getStringExtra("count") + " " + found.getStringExtra("sumPrice"));
    }

    @Test
    public void j54_aWrongCaptchaOrNoFinesIsSaid() throws Exception {
        KhalafiActivity site = policeInquiry();
        WebView web = site.findViewById(R.id.wvkhalafi);
        KhalafiActivity.JsInterface js = (KhalafiActivity.JsInterface) Shadows.shadowOf(web).getJavascriptInterface("Android");
        Document form = Jsoup.parse(call(server.url() + FORM, null, null));
        // A direct POST with a wrong captcha, 0. HttpURLConnection follows the site's redirect, so
        // the final URL and body are the form page again.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.url() + RESULT).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("capid=" + form.select("input[name=capid]").val() + "&hashtraghami=12345678&capcha=0").getBytes("UTF-8"));
        Document again = Jsoup.parse(post.getInputStream(), "UTF-8", server.url());
        // the browser lands back on the form page, where the app looks for the captcha message
        assertTrue(post.getURL().toString().startsWith(server.url() + FORM + "&"));
        // Finishing that page must make the screen inject a script that reports PrintArea back
        // through checkCapchaistrue.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, post.getURL().toString());
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("Android.checkCapchaistrue(PrintArea)"));
        // Jsoup would otherwise pretty-print the HTML and add whitespace a browser's innerHTML
        // would not have.
        again.outputSettings().prettyPrint(false); // innerHTML as a browser gives it
        js.checkCapchaistrue(again.getElementById("PrintArea").html());
        settle(300);
        // A wrong captcha is shown as an error on the captcha field, not as a dialog.
        assertEquals("متن درون تصویر اشتباه وارد شده است",
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) site.findViewById(R.id.capcha_input_layout)).getError()));
        Document none = policeResult("11112222");
        // A barcode with no fines gives a count and total of 0 and an empty table, which must open
        // the no-fines dialog.
        js.goTokhalafiInfo(none.getElementById("p5").html(), none.getElementById("p4").html(), none.getElementById("p3").html(), "0", "0", "");
        settle(300);
        assertTrue(dialogText().startsWith("خودرو بدون خلافی"));
    }

    @Test
    public void j54_aPickedVehicleFillsTheBarcode() {
        KhalafiActivity site = policeInquiry();
        // Called with a null view, as the click handler of the vehicle button.
        site.selectVehicle(null);
        // Peeked, not taken, so startNext can still take the picker's intent, and the result is
        // matched to this request.
        Intent pick = Shadows.shadowOf(site).peekNextStartedActivityForResult().intent;
        VehicleListActivity picker = startNext(site, VehicleListActivity.class);
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Shadows.shadowOf(site).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // Picking the first vehicle fills its barcode into the inquiry field.
        assertEquals("12345678", text(site, R.id.et_part_serial_field));
    }

    @Test
    public void j54_theSiteIsNotLoadedThroughAVpn() {
        KhalafiActivity site = policeInquiry();
        ConnectivityManager manager = (ConnectivityManager) site.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network VPN as its transport, so the screen sees a VPN connection when
        // it checks.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        WebView web = site.findViewById(R.id.wvkhalafi);
        // The check runs when a page starts loading: the screen shows the VPN error instead of
        // going on.
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + FORM, null);
        assertEquals(site.getString(R.string.vpn_error_fa), dialogText());
        clickDialog(R.id.ok_button);
        // Confirming the VPN dialog closes the inquiry.
        assertTrue(site.isFinishing());
    }

    /**
     * Builds the list straight from the police result page's fields, skipping the web view.
     */
    private KhalafiListActivity policeFinesList() throws Exception {
        Document result = policeResult("12345678");
        return start(KhalafiListActivity.class, KhalafiListActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                result.getElementById("p5").html(), result.getElementById("p4").html(), result.getElementById("p3").html(),
                result.getElementById("jam").html(), result.getElementById("SpnSumPrices").html(), result.select("#t1 > tbody").html()));
    }

    @Test
    public void j55_listsTheFinesParsedFromTheSiteTable() throws Exception {
        KhalafiListActivity list = policeFinesList();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.lv_list)).getAdapter().getItemCount());
        assertEquals("12ب345-67", text(list, R.id.et_plate_2dig) + text(list, R.id.sp_plate_letter)
                + text(list, R.id.et_plate_3dig) + "-" + text(list, R.id.et_plate_ir));
        // The total from the site is shown as it came, 800000, without the separators the
        // batch-inquiry list adds.
        assertEquals("مجموع جریمه‌ها: 800000 ریال", text(list, R.id.tv_scen_label));
        // The count shown is the count passed in, here 2.
        assertEquals("تعداد جریمه‌ها: 2", text(list, R.id.tv_count_label));
    }

    @Test
    public void j56_showsAFineAndCopiesItsIds() throws Exception {
        KhalafiListActivity list = policeFinesList();
        ((RecyclerView) list.findViewById(R.id.lv_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        KhalafiDetailsActivity details = startNext(list, KhalafiDetailsActivity.class);
        // Details of the first fine: amount 500,000, with its offence and place as given in the
        // site's table.
        assertEquals("500,000", text(details, R.id.tv_last_update_time));
        assertEquals("عبور از چراغ قرمز", text(details, R.id.tv_zaldato_irad));
        assertEquals("تهران بزرگراه همت", text(details, R.id.tv_zaldato_state));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each tap replaces the clipboard's primary clip, so the pay id and the bill id are each
        // read straight after their own tap.
        details.findViewById(R.id.tv_pardakht_id).performClick();
        assertEquals("50000123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        details.findViewById(R.id.tv_ghabz_id).performClick();
        assertEquals("7802536899701", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void j57_showsTheFinePaymentsOfAVehicle() throws Exception {
        // The picker in NamayeshPardakhti mode returns the picked vehicle as its result at once,
        // instead of opening another screen.
        VehicleListActivity picker = start(VehicleListActivity.class,
                VehicleListActivity.createIntent(RuntimeEnvironment.getApplication(), "", true, "NamayeshPardakhti"));
        ((ListView) picker.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Vehicle vehicle = (Vehicle) Shadows.shadowOf(picker).getResultIntent().getSerializableExtra("selectedVehicle");
        PaymentHistoryActivity none = start(PaymentHistoryActivity.class, PaymentHistoryActivity.createPaymentHistoryIntent(RuntimeEnvironment.getApplication(), vehicle));
        // Before any payment the history is empty and the no-data view is shown.
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, none.findViewById(R.id.lyt_no_data).getVisibility());

        // a payment made in the meantime
        JSONObject order = VehicleSupport.post(server.url() + "/Khalafi/BatchRequest", new JSONObject().put("Clm", VehicleSupport.CLM)
                .put("RedirectUrl", "isaco://path").put("DcvhCvh", vehicle.getVehicleId()).put("KhalafiArray", new JSONArray()
                        .put(new JSONObject().put("PayId", "30000456").put("BillId", "7802536899702").put("Amount", "300000"))));
        // The order's Data is a payment page URL, and requesting its /Ok path completes the
        // payment as the bank page would.
        call(order.getString("Data") + "/Ok", null, null);
        // A fresh history screen, so the payment made just now is loaded from the server.
        PaymentHistoryActivity history = start(PaymentHistoryActivity.class, PaymentHistoryActivity.createPaymentHistoryIntent(RuntimeEnvironment.getApplication(), vehicle));
        ListView rows = history.findViewById(R.id.lv_list);
        assertEquals(1, rows.getAdapter().getCount());
        // The row's second line names the bill id and the pay id sent in the batch request.
        assertEquals("شناسه قبض 7802536899702، شناسه پرداخت 30000456",
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text2)).getText().toString());
    }
}
