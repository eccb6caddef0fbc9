package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder for the message list until its issue brings the real one.
 */
public class MessageListActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageListActivity.class);
    }
}
