package formstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The older screens' drop-down (the car and payment-type choices of the quick-service form).
 */
public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
