package sales;

import android.app.Activity;

/**
 * Placeholder for the product catalogue (started by aftersales.Menu) until its issue brings the real one.
 */
public class Products extends Activity {
}
