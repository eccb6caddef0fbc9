package zaldato.calendar;

import android.content.Context;

/**
 * Text helpers of the road-side help screens: digits in the Persian script and date titles.
 */
public class Utils {

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final String[] PERSIAN_MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) instance = new Utils();
        return instance;
    }

    /** The digits numbers are shown with. */
    public char[] preferredDigits(Context context) {
        return PERSIAN_DIGITS;
    }

    /** The text with its latin digits written in the given digits. */
    public String formatNumber(String number, char[] digits) {
        StringBuilder out = new StringBuilder(number.length());
        for (char c : number.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? digits[c - '0'] : c);
        }
        return out.toString();
    }

    /** The text as it is drawn: Android shapes Persian letters itself. */
    public String textShaper(String text) {
        return text;
    }

    /** E.g. "۵ فروردین ۱۴۰۳". */
    public String getDayMonthYearTitle(PersianDate date, char[] digits) {
        return formatNumber(String.valueOf(date.day), digits) + " " + PERSIAN_MONTHS[date.month - 1] + " "
                + formatNumber(String.valueOf(date.year), digits);
    }
}
