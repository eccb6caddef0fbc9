package information;

import android.app.Activity;

/**
 * Placeholder for the agent search (started by aftersales.Menu) until its issue brings the real one.
 */
public class IkcoList extends Activity {
}
