package zaldato;

import android.app.Activity;

/**
 * Placeholder for the road-side help registration (started by aftersales.Menu) until its issue brings the real one.
 */
public class RegisterActivity extends Activity {
}
