package ir.landatix.isaco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.landatix.isaco.models.PlateItem;
import ir.landatix.isaco.models.Statics;

/**
 * What the vehicle and fines tests share: the signed-in user, the stub server called as a browser
 * or a second client would, and the message dialogs.
 */
final class VehicleSupport {

    static final String MOBILE = "09120000001";
    static final long CLM = 5001;

    private VehicleSupport() {
    }

    /** The seeded member is signed in and the plate letters are synced. */
    static void signIn() {
        Statics.setMobileNumber(MOBILE);
        Statics.setApplicationId(CLM);
        new Gson().fromJson("{\"Code\":\"02\",\"Name\":\"ب\"}", PlateItem.class).save();
        new Gson().fromJson("{\"Code\":\"06\",\"Name\":\"د\"}", PlateItem.class).save();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ServerTest.settle(600);
        return activity;
    }

    /** The intent the activity started last, started as the next screen. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return start(type, next);
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
    }

    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ServerTest.settle(600);
    }

    static JSONObject post(String url, JSONObject body) throws Exception {
        return new JSONObject(call(url, "application/json", body.toString()));
    }

    /** A GET when body is null, else a POST of the body. */
    static String call(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
