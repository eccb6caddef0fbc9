package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the profile screen until its issue brings the real one.
 */
public class ProfileActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }
}
