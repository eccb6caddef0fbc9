package zaldato.widget.adapters;

import android.content.Context;

/**
 * Wheel items for the numbers min to max, each written with the format (e.g. "%1d") if given.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context, numbers(min, max, format));
    }

    private static String[] numbers(int min, int max, String format) {
        String[] items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++)
            items[i] = format == null ? Integer.toString(min + i) : String.format(format, min + i);
        return items;
    }
}
