package ir.landatix.isaco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The older generation's start screen: goes on to MobileValidation (which opens the menu when a
 * mobile is already stored).
 */
public class Intro extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MobileValidation.class));
		finish();
	}
}
