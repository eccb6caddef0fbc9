package aftersales;

import android.app.Activity;

/**
 * Placeholder for the customer club page (started by aftersales.Menu) until its issue brings the real one.
 */
public class CustomerClub extends Activity {
}
