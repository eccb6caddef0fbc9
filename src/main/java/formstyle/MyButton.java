package formstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The older screens' button (the appointment date button, filled by PersianDatePicker).
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
