package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the road-side help history until its issue brings the real one.
 */
public class ZaldatoHistoryActivity extends Activity {

    public static Intent createIntent(Context context, String chassisNumber, String vehicleName, String zaldatoRegisterId) {
        return new Intent(context, ZaldatoHistoryActivity.class).putExtra("chassisNumber", chassisNumber);
    }
}
