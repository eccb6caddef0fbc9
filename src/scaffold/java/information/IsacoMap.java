package information;

import android.app.Activity;

/**
 * Placeholder for the part stores map (started by aftersales.Menu) until its issue brings the real one.
 */
public class IsacoMap extends Activity {
}
