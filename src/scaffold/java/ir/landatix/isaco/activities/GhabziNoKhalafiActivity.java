package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the traffic fines screen until its issue brings the real one.
 */
public class GhabziNoKhalafiActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GhabziNoKhalafiActivity.class));
    }
}
