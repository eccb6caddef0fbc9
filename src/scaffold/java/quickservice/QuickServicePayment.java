package quickservice;

import android.app.Activity;

/**
 * Placeholder for the quick-service screen QuickServicePayment until its issue brings the real one: just the
 * handle BaseClass.cancelClick finishes.
 */
public class QuickServicePayment extends Activity {

    public static Activity quickServicePaymentActivity;
}
