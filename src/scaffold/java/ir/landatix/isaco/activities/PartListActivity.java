package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the part price list until its issue brings the real one.
 */
public class PartListActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PartListActivity.class);
    }
}
