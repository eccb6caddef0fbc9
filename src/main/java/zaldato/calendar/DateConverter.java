package zaldato.calendar;

/**
 * Converts between the civil and the Persian calendars.
 */
public class DateConverter {

    public static PersianDate civilToPersian(CivilDate civil) {
        return new PersianDate(civil.calendar.getTime());
    }
}
