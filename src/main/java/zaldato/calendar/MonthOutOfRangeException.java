/*
 * Unchecked exception for an out-of-range month value, with an optional message.
 */
package zaldato.calendar;

public class MonthOutOfRangeException extends RuntimeException {
    private static final long serialVersionUID = 1871328381608677472L;

    public MonthOutOfRangeException() {
    }

    public MonthOutOfRangeException(String message) {
        super(message);
    }
}
