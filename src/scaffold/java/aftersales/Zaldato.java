package aftersales;

import android.app.Activity;

/**
 * Placeholder for the road-side help menu (started by aftersales.Menu) until its issue brings the real one.
 */
public class Zaldato extends Activity {
}
