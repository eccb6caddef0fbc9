package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the auto-click service history until its issue brings the real one.
 */
public class AutoclickHistoryActivity extends Activity {

    public static Intent createIntent(Context context, String chassisNumber) {
        return new Intent(context, AutoclickHistoryActivity.class).putExtra("chassisNumber", chassisNumber);
    }
}
