package ir.landatix.isaco.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

import ir.landatix.isaco.R;
import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.DeviceIdentity;
import ir.landatix.isaco.models.Statics;
import shared.app.core.utils.Typefaces;

import java.util.UUID;

/**
 * The application: sets up the settings (Statics), the local database (isaco_db.db) and
 * analytics, and keeps the screen that is in front.
 */
public class MyApplication extends Application {

    public static FirebaseAnalytics analytics;
    /** When set, the home screen shows its chat button. */
    public static boolean chatEnabled;
    /** Values stored in the app's settings as soon as they are put. */
    public static Preferences preferences;
    /** How many days ahead a service turn can be booked (the turn map steps within it). */
    public static int turnDaysLimit = 7;
    /** How far around the user (metres) a map search looks, as the main map's search sends. */
    public static int searchRadius = 90000;
    /** The app's regular typeface, for views that aren't the app's own (e.g. the map's search field). */
    public static Typeface appFont;
    private static MyApplication instance;
    private static DeviceIdentity deviceIdentity;
    private Activity currentActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * This device's model, OS and an id made on the first run and kept in the settings.
     */
    public static DeviceIdentity getDeviceIdentity() {
        if (deviceIdentity == null) {
            String uuid = Statics.getSettings().getString("device_uuid", "");
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString();
                Statics.getSettings().edit().putString("device_uuid", uuid).apply();
            }
            DeviceIdentity identity = new DeviceIdentity();
            identity.setModel(Build.MANUFACTURER + " " + Build.MODEL);
            identity.setDeviceName(Build.DEVICE);
            identity.setOs("Android " + Build.VERSION.RELEASE);
            identity.setUuid(uuid);
            deviceIdentity = identity;
        }
        return deviceIdentity;
    }

    /**
     * A number that stands for this device, taken from the id made on the first run (named apart
     * from Context.getDeviceId, the virtual device id of API 34).
     */
    public static long getNumericDeviceId() {
        return UUID.fromString(getDeviceIdentity().getUuid()).getLeastSignificantBits();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Statics.init(this);
        // the web wrapper's snackbar helper reads its strings through the running Application
        ir.landatix.isaco.AnalyticsApplication.SnackbarHelper.setMInstance(this);
        ActiveAndroid.initialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
        preferences = new Preferences();
        appFont = Typefaces.get(this, Typeface.NORMAL);
        // The map styles are the app's own (no Mapbox-hosted ones), so no access token.
        Mapbox.getInstance(this, null);
    }

    public static class Preferences {
        public void putString(String key, String value) {
            Statics.getSettings().edit().putString(key, value).apply();
        }
    }

    /**
     * True the first time it is asked for this key (kept in the settings), false ever after.
     */
    public static boolean isFirstRun(String key) {
        boolean first = !Statics.getSettings().getBoolean("first_run_" + key, false);
        Statics.getSettings().edit().putBoolean("first_run_" + key, true).apply();
        return first;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Puts the text on the clipboard and says so in a short toast.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(instance, instance.getString(R.string.copied_to_clipboard, text), Toast.LENGTH_SHORT).show();
    }

    /**
     * Log-out: empties the local tables and the settings (so the app is no longer activated; the
     * tables are made again, empty, on first use); with restart, the app starts over at the
     * activation screen, in a new task, and the screen asking is closed.
     */
    public static void resetAndCopyDatabase(Activity activity, boolean restart) {
        DataManager.clearAllDatabase(Statics.getSettings());
        if (restart) {
            Intent intent = ActivationActivity.createIntent(activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
