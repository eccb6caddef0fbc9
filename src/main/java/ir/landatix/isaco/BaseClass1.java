package ir.landatix.isaco;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the older road-side help screens that host fragments: the layouts' back buttons call
 * onClick, which the screens override to walk their own fragment stack.
 */
public class BaseClass1 extends AppCompatActivity {

	public void onClick(View v) {
		super.onBackPressed();
	}
}
