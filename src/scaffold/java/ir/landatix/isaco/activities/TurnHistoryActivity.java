package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the service turn history until its issue brings the real one.
 */
public class TurnHistoryActivity extends Activity {

    public static Intent createIntent(Context context, String chassisNumber) {
        return new Intent(context, TurnHistoryActivity.class).putExtra("chassisNumber", chassisNumber);
    }
}
