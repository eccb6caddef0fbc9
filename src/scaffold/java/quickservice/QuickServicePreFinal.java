package quickservice;

import android.app.Activity;

/**
 * Placeholder for the quick-service screen QuickServicePreFinal until its issue brings the real one: just the
 * handle BaseClass.cancelClick finishes.
 */
public class QuickServicePreFinal extends Activity {

    public static Activity quickServicePreFinalActivity;
}
