package aftersales;

import android.app.Activity;

/**
 * Placeholder for the part originality check (started by aftersales.Menu) until its issue brings the real one.
 */
public class Controlparts extends Activity {
}
