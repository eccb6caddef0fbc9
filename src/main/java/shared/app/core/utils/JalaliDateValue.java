/*
 * Converts a Gregorian date, read in the device's default time zone, to Jalali. It counts days
 * from a fixed epoch and splits the count into 33-year and 4-year cycles; the fields are public
 * and a caller may change them.
 */
package shared.app.core.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * A date's Persian (Jalali) year, month (1-12) and day; a screen may move it to another day.
 */
public class JalaliDateValue {

    public int year;
    public int month;
    public int day;

    /**
     * Today's date moved by this many days (e.g. 1 = tomorrow).
     */
    public JalaliDateValue(int dayOffset) {
        // 24L makes the sum long arithmetic; for example, 30 days is 2,592,000,000 ms, which is
        // above Integer.MAX_VALUE and would overflow as an int.
        this(new Date(System.currentTimeMillis() + dayOffset * 24L * 60 * 60 * 1000));
    }

    public JalaliDateValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        // Day 186 of the year (counted from 0) opens month 7, because months 1-6 have 31 days. For
        // example, days 185 gives 185/31 = 5, so month 6, and 185%31 = 30, so day 31.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        year = (int) jy;
        month = jm;
        day = jd;
    }
}
