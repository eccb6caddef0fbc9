package information;

import android.app.Activity;

/**
 * Placeholder for the agents map (started by aftersales.Menu) until its issue brings the real one.
 */
public class IkcoMap extends Activity {
}
