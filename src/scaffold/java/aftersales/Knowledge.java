package aftersales;

import android.app.Activity;

/**
 * Placeholder for the knowledge menu (started by aftersales.Menu) until its issue brings the real one.
 */
public class Knowledge extends Activity {
}
