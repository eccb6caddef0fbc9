package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the histories menu until its issue brings the real one.
 */
public class HistoryItemsActivity extends Activity {

    public static Intent newIntent(Context context) {
        return new Intent(context, HistoryItemsActivity.class);
    }
}
