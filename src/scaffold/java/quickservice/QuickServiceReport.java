package quickservice;

import android.app.Activity;

/**
 * Placeholder for the quick-service screen QuickServiceReport until its issue brings the real one: just the
 * handle BaseClass.cancelClick finishes.
 */
public class QuickServiceReport extends Activity {

    public static Activity quickServicereportActivity;
}
