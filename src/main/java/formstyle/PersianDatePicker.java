package formstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.landatix.isaco.R;

import java.util.Locale;

/**
 * A Persian (Jalali) date dialog: year, month and day wheels. Accepting writes the date as
 * yyyy/MM/dd (zero-padded) into the button it was shown for.
 */
public class PersianDatePicker {

	private int year, month, day;

	public PersianDatePicker(Activity activity) {
	}

	/** The date the wheels start at. */
	public void updateDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** Shows the dialog; on accept the button's text becomes the chosen date, which stays the start of the next show. */
	public void show(Activity activity, final MyButton button) {
		final NumberPicker years = new NumberPicker(activity);
		years.setMinValue(year - 1);
		years.setMaxValue(year + 1);
		years.setValue(year);
		final NumberPicker months = new NumberPicker(activity);
		months.setMinValue(1);
		months.setMaxValue(12);
		months.setValue(month);
		final NumberPicker days = new NumberPicker(activity);
		days.setMinValue(1);
		days.setMaxValue(monthLength(year, month));
		days.setValue(Math.min(day, days.getMaxValue()));
		NumberPicker.OnValueChangeListener lengths = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				days.setMaxValue(monthLength(years.getValue(), months.getValue()));
			}
		};
		years.setOnValueChangedListener(lengths);
		months.setOnValueChangedListener(lengths);

		LinearLayout wheels = new LinearLayout(activity);
		wheels.setGravity(Gravity.CENTER);
		wheels.addView(years);
		wheels.addView(months);
		wheels.addView(days);

		new AlertDialog.Builder(activity)
				.setView(wheels)
				.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateDate(years.getValue(), months.getValue(), days.getValue());
						button.setText(String.format(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day));
					}
				})
				.setNegativeButton(R.string.reject, null)
				.show();
	}

	/** Days of a Jalali month: 31 in the first six, 30 in the next five, 29 (30 in a leap year) in Esfand. */
	static int monthLength(int year, int month) {
		if (month <= 6) return 31;
		if (month <= 11) return 30;
		return isLeap(year) ? 30 : 29;
	}

	/** The 33-year cycle of Jalali leap years. */
	static boolean isLeap(int year) {
		int r = Math.floorMod(year, 33);
		return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
	}
}
