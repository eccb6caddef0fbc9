package aftersales;

import android.app.Activity;

/**
 * Placeholder for the appointment search (started by aftersales.Menu) until its issue brings the real one.
 */
public class Appointment extends Activity {
}
