package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the score list until its issue brings the real one.
 */
public class ScoreListActivity extends Activity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ScoreListActivity.class);
    }
}
