package aftersales;

import android.app.Activity;

/**
 * Placeholder for the price lists menu (started by aftersales.Menu) until its issue brings the real one.
 */
public class PriceList extends Activity {
}
