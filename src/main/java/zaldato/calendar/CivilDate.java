package zaldato.calendar;

import java.util.Calendar;

/**
 * A day of the civil (Gregorian) calendar.
 */
public class CivilDate {

    final Calendar calendar;

    public CivilDate(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }
}
