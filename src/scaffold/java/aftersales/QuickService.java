package aftersales;

import android.app.Activity;

/**
 * Placeholder for the quick-service web page (started by aftersales.Menu) until its issue brings the real one.
 */
public class QuickService extends Activity {
}
