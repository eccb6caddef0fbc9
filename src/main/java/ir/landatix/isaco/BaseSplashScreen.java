package ir.landatix.isaco;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import activity.BaseActivity;

/**
 * Splash screen that logs the content URI derived from incoming VIEW intents.
 */
public class BaseSplashScreen extends BaseActivity {

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the earlier intent here, so the new one is passed directly.
        handleIntent(intent);
    }

    /** Maps the last path segment of a VIEW intent onto the content://ir.isaco/ authority and logs it. */
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri intentData = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && intentData != null) {
            String path = intentData.getLastPathSegment();
            // A URI with no path segments yields null, so nothing is logged.
            if (path != null) {
                Uri targetUri =
                        Uri.parse("content://ir.isaco/")
                                .buildUpon()
                                .appendPath(path)
                                .build();
                Log.d("TAG", "handleIntent: " + targetUri);
            }
        }
    }
}
