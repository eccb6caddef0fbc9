package aftersales;

import android.app.Activity;

/**
 * Placeholder for the plans and news page (started by aftersales.Menu) until its issue brings the real one.
 */
public class InformationWeb extends Activity {
}
