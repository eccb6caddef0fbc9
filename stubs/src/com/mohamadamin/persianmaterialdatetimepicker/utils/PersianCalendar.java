// Stand-in for the Persian material date picker's PersianCalendar
// (com.mohamadamin.persianmaterialdatetimepicker, served by no registry this build reaches): a
// GregorianCalendar that also tells its day in the Persian (Jalali) calendar, with its own
// Jalali/Gregorian conversion (the day number of the Jalali 33-year cycles).
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    /** The Persian year, e.g. 1403. */
    public int getPersianYear() {
        return toJalali()[0];
    }

    /** The Persian month, 0 (Farvardin) to 11 (Esfand). */
    public int getPersianMonth() {
        return toJalali()[1] - 1;
    }

    public int getPersianDay() {
        return toJalali()[2];
    }

    private int[] toJalali() {
        return toJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    /** Gregorian year, month (1-12), day to Jalali year, month (1-12), day. */
    public static int[] toJalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    /** Jalali year, month (1-12), day to Gregorian year, month (1-12), day. */
    public static int[] toGregorian(int jy, int jm, int jd) {
        long y = jy + 1595;
        long days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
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
        return new int[]{(int) gy, gm + 1, (int) gd};
    }

    /** Days in a Persian month (1-12) of a year: 31 for the first six, 30 after, 29 or 30 for Esfand. */
    public static int daysInMonth(int jy, int jm) {
        if (jm <= 6)
            return 31;
        if (jm < 12)
            return 30;
        // The 30th of Esfand exists in a leap year only: else it comes back as 1 Farvardin.
        int[] g = toGregorian(jy, 12, 30);
        return toJalali(g[0], g[1], g[2])[1] == 12 ? 30 : 29;
    }
}
