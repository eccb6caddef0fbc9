package ir.landatix.isaco.app;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.DeviceIdentity;
import ir.landatix.isaco.models.Statics;

import java.util.UUID;

/**
 * The application: sets up the settings (Statics), the local database (isaco_db.db) and
 * analytics, and keeps the screen that is in front.
 */
public class MyApplication extends Application {

    public static FirebaseAnalytics analytics;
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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Statics.init(this);
        ActiveAndroid.initialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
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
}
