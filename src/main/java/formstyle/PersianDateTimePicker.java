package formstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.landatix.isaco.R;

import java.util.Locale;

/**
 * A Persian (Jalali) date and time chooser: year, month, day, hour and minute wheels in a dialog.
 * On accept it writes the choice into the button as "yyyy/MM/dd HH:mm".
 */
public class PersianDateTimePicker {

	private final Activity activity;
	private int year, month, day, hour, minute;

	public PersianDateTimePicker(Activity activity) {
		this.activity = activity;
	}

	/** The choice the dialog opens with (a Jalali date, 24-hour time). */
	public void updateDate(int year, int month, int day, int hour, int minute) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public void show(Activity activity, final MyButton button) {
		LinearLayout wheels = new LinearLayout(activity);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		final NumberPicker y = wheel(wheels, year, year + 1, year);
		final NumberPicker m = wheel(wheels, 1, 12, month);
		final NumberPicker d = wheel(wheels, 1, monthLength(year, month), day);
		final NumberPicker h = wheel(wheels, 0, 23, hour);
		final NumberPicker min = wheel(wheels, 0, 59, minute);
		NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				d.setMaxValue(monthLength(y.getValue(), m.getValue()));
			}
		};
		y.setOnValueChangedListener(monthChanged);
		m.setOnValueChangedListener(monthChanged);
		new AlertDialog.Builder(activity)
				.setView(wheels)
				.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateDate(y.getValue(), m.getValue(), d.getValue(), h.getValue(), min.getValue());
						button.setText(String.format(Locale.ENGLISH, "%04d/%02d/%02d %02d:%02d",
								year, month, day, hour, minute));
					}
				})
				.show();
	}

	private NumberPicker wheel(LinearLayout parent, int from, int to, int value) {
		NumberPicker picker = new NumberPicker(activity);
		picker.setMinValue(from);
		picker.setMaxValue(to);
		picker.setValue(Math.max(from, Math.min(to, value)));
		parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Days of a Jalali month: 31 in the first six, 30 in the next five, 29 in Esfand (30 in a leap year). */
	static int monthLength(int year, int month) {
		if (month <= 6)
			return 31;
		if (month <= 11)
			return 30;
		int r = ((year % 33) + 33) % 33;
		boolean leap = r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
		return leap ? 30 : 29;
	}
}
