package zaldato.calendar;

import java.util.Date;

import shared.app.core.utils.JalaliDateValue;

/**
 * A day of the Persian (Jalali) calendar: year, month (1-12) and day.
 */
public class PersianDate extends JalaliDateValue {

    PersianDate(Date date) {
        super(date);
    }
}
