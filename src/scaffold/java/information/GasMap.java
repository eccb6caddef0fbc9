package information;

import android.app.Activity;

/**
 * Placeholder for the fuel stations map (started by aftersales.Menu) until its issue brings the real one.
 */
public class GasMap extends Activity {
}
