package aftersales;

import android.app.Activity;

/**
 * Placeholder for the card home (started by aftersales.Menu) until its issue brings the real one.
 */
public class MyList extends Activity {
}
