/*
 * Holds a checked Jalali year, month and day and converts them to a Gregorian date. It counts days
 * from a fixed epoch, splits that count into 400-year, 100-year, 4-year and 1-year Gregorian
 * cycles, and then walks through the months.
 */
package shared.app.core.utils;

import java.util.GregorianCalendar;

/**
 * A Persian (Jalali) date (month 1-12) and its Gregorian calendar day.
 */
public class JalaliDate {

    public final int year;
    public final int month;
    public final int day;

    public JalaliDate(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > (month <= 6 ? 31 : 30))
            throw new IllegalArgumentException("Not a Jalali date: " + year + "/" + month + "/" + day);
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Midnight (local time) of the same day in the Gregorian calendar.
     */
    public GregorianCalendar toGregorianCalendar() {
        long jy = year + 1595;
        // The 33-year Jalali cycle adds 8 leap days. Months 1-6 have 31 days, so month 7 begins
        // after 186 days (6 × 31).
        long days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + day
                + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        // gm is counted from 0, which matches GregorianCalendar's zero-based months, so no minus
        // one is needed.
        return new GregorianCalendar((int) gy, gm, (int) gd);
    }
}
