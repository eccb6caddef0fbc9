package aftersales;

import android.app.Activity;

/**
 * Placeholder for the card registration (started by aftersales.Menu) until its issue brings the real one.
 */
public class Ikcocard extends Activity {
}
