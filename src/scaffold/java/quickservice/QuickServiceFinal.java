package quickservice;

import android.app.Activity;

/**
 * Placeholder for the quick-service screen QuickServiceFinal until its issue brings the real one: just the
 * handle BaseClass.cancelClick finishes.
 */
public class QuickServiceFinal extends Activity {

    public static Activity quickServiceFinalActivity;
}
