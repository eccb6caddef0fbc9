/*
 * Drives the older part-originality screen under Robolectric against the stub server. partCheck
 * stores a card, follows Menu to MyList to Controlparts, and replaces the prefilled phone with
 * TYPED. scan sets up the camera before building the screen, clicks row 2 and feeds a QR result
 * straight into the scanner's handler; the manual path clicks row 3 and drives ManualControl. Each
 * successful check asserts both the dialog text and the first request recorded by
 * AftersalesRoutes.
 */
package ir.landatix.isaco;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import aftersales.Controlparts;
import aftersales.ManualControl;
import aftersales.Menu;
import aftersales.MyList;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import stubserver.AftersalesRoutes;
import stubserver.CardMobileRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's part originality check: by a scanned code and by a typed serial. */
@RunWith(RobolectricTestRunner.class)
public class OldPartCheckTest extends OldCardBase {

    /**
     * Differs from MOBILE, so a recorded request holding this value shows the check sends the
     * field's current text rather than the stored card's mobile.
     */
    private static final String TYPED = "09351112233";

    /** Controlparts from the card home's row 3, the phone field holding another number than the stored one. */
    private Controlparts partCheck() {
        // The card must be stored before Menu is built, because with a card present Menu forwards
        // to MyList, whose intent next(menu) then returns.
        storeCard();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        MyList home = Robolectric.buildActivity(MyList.class, next(menu)).setup().get();
        row(home, 3).performClick();
        Controlparts check = Robolectric.buildActivity(Controlparts.class, next(home)).setup().get();
        EditText phone = check.findViewById(R.id.phone);
        // Confirms the field starts out with the stored card's mobile before the test overwrites
        // it.
        assertEquals(MOBILE, phone.getText().toString());
        phone.setText(TYPED);
        return check;
    }

    /** Opens the scanner (camera there and allowed) and has it read this code. */
    private Controlparts scan(String code) {
        // Both the camera feature and the permission are set before partCheck, so the row 2 click
        // opens the scanner instead of the permission toast that the test below expects.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Controlparts check = partCheck();
        row(check, 2).performClick();
        // The scanner is the first child of the content root; passing a Result to its
        // resultHandler skips the camera entirely.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0);
        scanner.resultHandler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Gives the request and its reply time to reach the main thread before the dialog is read.
        settle(1500);
        return check;
    }

    // J123
    @Test
    public void scannedSerialIsCheckedForTheTypedMobile() {
        scan("1234567890123456");
        assertEquals("قطعه «لنت ترمز جلو پژو ۲۰۶» با شماره سریال 1234567890123456 اصل است.", message(dialog()));
        // Each recorded check is {mobile, serial}, and get(0) is the first one.
        assertArrayEquals(new String[] {TYPED, "1234567890123456"}, AftersalesRoutes.of(server).checks().get(0));
    }

    @Test
    public void aCodeThatIsNoSerialIsNotSent() {
        // A URL is not a serial, so the screen refuses it locally, and the empty check list shows
        // no request was sent.
        scan("https://example.org/x");
        assertEquals(app.getString(R.string.st_alert_serial_wrong), message(dialog()));
        assertTrue(AftersalesRoutes.of(server).checks().isEmpty());
    }

    @Test
    public void scanningNeedsTheCameraPermissionAndAMobile() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Controlparts check = partCheck();
        row(check, 2).performClick();
        assertEquals(app.getString(R.string.st_alert_camera_permission), ShadowToast.getTextOfLatestToast());
        // With the permission granted, the short number "0935" is what triggers the mobile toast
        // on the second click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((EditText) check.findViewById(R.id.phone)).setText("0935");
        row(check, 2).performClick();
        assertEquals(app.getString(R.string.st_alert_mobile), ShadowToast.getTextOfLatestToast());
    }

    // J124
    @Test
    public void typedSerialIsCheckedForTheTypedMobile() {
        Controlparts check = partCheck();
        row(check, 3).performClick();
        // The intent started by the row 3 click must target ManualControl.
        Intent typed = next(check);
        assertEquals(ManualControl.class.getName(), typed.getComponent().getClassName());
        ManualControl manual = Robolectric.buildActivity(ManualControl.class, typed).setup().get();
        ((EditText) manual.findViewById(R.id.serial)).setText("1111222233334444");
        manual.findViewById(R.id.send).performClick();
        settle(1500);
        assertEquals("شماره سریال 1111222233334444 در سامانه ثبت نشده است؛ این قطعه اصل نیست.", message(dialog()));
        assertArrayEquals(new String[] {TYPED, "1111222233334444"}, AftersalesRoutes.of(server).checks().get(0));
    }

    @Test
    public void aSerialMustHaveSixteenDigitsAndAClosedScreenShowsNoReply() {
        // Built without an intent, because the first send only exercises the local length rule.
        ActivityController<ManualControl> controller = Robolectric.buildActivity(ManualControl.class).setup();
        ManualControl manual = controller.get();
        ((EditText) manual.findViewById(R.id.serial)).setText("12345");
        manual.findViewById(R.id.send).performClick();
        // "12345" has 5 digits rather than 16, so a toast appears and no request is sent.
        assertEquals(app.getString(R.string.st_alert_checkpan), ShadowToast.getTextOfLatestToast());

        // The stub answers fncGoodsOriginality late and with a fault, so the reply arrives only
        // after the screen below has been destroyed.
        answerLateWithAFault(CardMobileRoutes.PATH, "fncGoodsOriginality");
        ((EditText) manual.findViewById(R.id.serial)).setText("1111222233334444");
        manual.findViewById(R.id.send).performClick();
        controller.pause().stop().destroy();
        settle(1500);
        // No dialog means the late reply was dropped once the screen was gone.
        assertNull(dialog());
    }
}
