package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the vehicle list until its issue brings the real one.
 */
public class VehicleListActivity extends Activity {

    public static Intent createIntent(Context context, String title, boolean selectable, String purpose) {
        return new Intent(context, VehicleListActivity.class);
    }
}
