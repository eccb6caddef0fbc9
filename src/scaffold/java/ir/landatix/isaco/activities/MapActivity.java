package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the map until its issue brings the real one.
 */
public class MapActivity extends Activity {

    public static void startAgentMode(Activity activity, String title) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isAgentMode", true);
        activity.startActivityForResult(intent, 107);
    }

    public static void startMap(Activity activity) {
        activity.startActivity(new Intent(activity, MapActivity.class));
    }

    public static void startParkingMode(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("isParkingMode", true);
        activity.startActivity(intent);
    }
}
