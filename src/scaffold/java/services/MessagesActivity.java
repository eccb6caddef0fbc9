package services;

import android.app.Activity;

/**
 * Placeholder for the messages list (started by aftersales.Menu) until its issue brings the real one.
 */
public class MessagesActivity extends Activity {
}
