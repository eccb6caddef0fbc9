package quickservice;

import android.app.Activity;

/**
 * Placeholder for the quick-service screen QuickService until its issue brings the real one: just the
 * handle BaseClass.cancelClick finishes.
 */
public class QuickService extends Activity {

    public static Activity quickservice_2;
}
