package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the part inquiry screen until its issue brings the real one.
 */
public class PartInquiryActivity extends Activity {

    public static Intent createPartInquiryIntent(Context context) {
        return new Intent(context, PartInquiryActivity.class);
    }
}
