/*
 * Abstract date with get, set and roll operations for year, month and day, plus day-of-week, week,
 * day-of-year, leap-year, month-name, event and month-list queries, all left to subclasses. The
 * only concrete method, setDate, combines the three setters.
 */
package zaldato.calendar;

public abstract class AbstractDate {
    public abstract int getYear();

    public abstract void setYear(int year);

    public abstract void rollYear(int amount, boolean up);

    public abstract int getMonth();

    public abstract void setMonth(int month);

    public abstract void rollMonth(int amount, boolean up);

    public abstract int getDayOfMonth();

    public abstract void setDayOfMonth(int day);

    public abstract void rollDay(int amount, boolean up);

    public abstract int getDayOfWeek();

    public abstract int getWeekOfMonth();

    public abstract int getWeekOfYear();

    public abstract int getDayOfYear();

    public abstract boolean isLeapYear();

    public abstract String getMonthName();

    public abstract String getEvent();

    public abstract String[] getMonthsList();

    /**
     * Sets year, then month, then day, so any check a subclass makes on the day runs against the
     * new year and month.
     */
    public void setDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDayOfMonth(day);
    }
}
