package information;

import android.app.Activity;

/**
 * Placeholder for the part store search (started by aftersales.Menu) until its issue brings the real one.
 */
public class IsacoList extends Activity {
}
