package ir.landatix.isaco;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.models.vehicle.Vehicle;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the turn and road-side help tests: the signed-in user with a stored profile, the
 * vehicle the vehicle list hands back, the results other screens hand back, dialogs and calls made
 * to the stub server as another client would.
 */
public abstract class ServiceTestBase extends ServerTest {

    protected static final String MOBILE = "09120000001"; // a seeded member
    protected static final String CHASSIS = "LH765432";   // a seed-vehicles.json registry vehicle, as the add screen adds it
    protected static final String VIN = "NAAN11FE8LH765432";

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The state activation and Home leave: the member's token and mobile, the stored profile. */
    protected void signedIn() {
        signedIn(true);
    }

    protected void signedIn(boolean withProfile) {
        StubServer.Member member = server.member(MOBILE);
        member.stoken = "service-test-token";
        Statics.setServerToken(member.stoken);
        Statics.setApplicationId(member.clm);
        Statics.setMobileNumber(MOBILE);
        if (withProfile)
            new Gson().fromJson("{\"Nam\":\"مریم\",\"Fml\":\"احمدی\",\"Sex\":1,\"IsDeaf\":false,\"MobileNumber\":\"" + MOBILE + "\"}",
                    Profile.class).save();
    }

    /** A stored vehicle of the user, as the vehicle list hands it back (IKCO, no engine number yet). */
    protected static Vehicle vehicle(boolean withPlate) {
        Vehicle vehicle = new Gson().fromJson("{\"Id\":\"11\",\"ChasisNumber\":\"" + CHASSIS + "\",\"VIN\":\"" + VIN
                + "\",\"VehicleName\":\"سمند LX\",\"IsIKCO\":\"1\",\"GctpUrl\":\"/images/Content/Cars/samand.png\""
                + (withPlate ? ",\"TwoNumPelak\":\"22\",\"AlphabetPelak\":\"ص\",\"ThreeNumPelak\":\"333\",\"RegionPelak\":\"44\"" : "")
                + "}", Vehicle.class);
        vehicle.save();
        return vehicle;
    }

    /** Hands the screen the result the screen it started (last) gives back. */
    protected static void answer(Activity activity, Intent started, Intent result) {
        assertNotNull(started);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        settle(300);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the message dialog on top. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
    }

    /** Settles until a message dialog holding this text is on top; returns its whole text. */
    protected static String awaitDialog(String part) {
        settleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_text);
            return text != null && text.getText().toString().contains(part);
        });
        return dialogText();
    }

    /** Presses the OK button of the message dialog on top. */
    protected static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        settle(200);
    }

    /** Settles until the condition holds (at most 10 s). */
    protected static void settleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            settle(50);
    }

    protected static void setGps(boolean on) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Calls the stub server as another client (or an earlier run of the app) would. */
    protected JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
