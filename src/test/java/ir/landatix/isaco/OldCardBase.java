package ir.landatix.isaco;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import database.DBAdapter;
import database.ISACODBAdapter;
import database.Mobile;
import stubserver.Soap;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the older generation's card screens: a phone with network, a stored card. */
public abstract class OldCardBase extends ServerTest {

    static final String PAN = "6280123412341234";
    static final String VIN = "NAAP03ED9KJ123456";
    static final String MOBILE = "09120000001";
    static final String IMEI = "356938035643809";
    /** What doCardValidate answered for the card (stored by Ikcocard). */
    static final String CODE = "true@7777772@" + VIN + "@124K0123456@پژو ۲۰۶ تیپ ۵@1398/01/15@1400/01/15@40000";

    Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Mobile mobile = new Mobile();
        mobile.setId("1");
        mobile.setMobile(MOBILE);
        new ISACODBAdapter(app).insertMobile(mobile);
    }

    /** The card as Ikcocard stores it: Tehran (01/0107), plate 12 ب 345 11. */
    void storeCard() {
        new DBAdapter(app).insertContact(PAN, MOBILE, CODE, "01", "0107", "12@ب@345@11");
    }

    /** The next screen started (the permission requests left out), or null. */
    static Intent next(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static String started(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Row i of a screen's container list (container.xml rows). */
    static View row(Activity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(i).findViewById(R.id.listbutton);
    }

    /** Has the server answer this SOAP operation with a fault, half a second late. */
    void answerLateWithAFault(String path, String operation) {
        Soap.operation(server, path, operation, p -> {
            Thread.sleep(500);
            return Soap.fault("soap:Server", "");
        });
    }

        static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses the dialog's accept button. */
    static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
