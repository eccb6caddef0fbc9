/*
 * Unchecked exception for an out-of-range day value, with an optional message.
 */
package zaldato.calendar;

public class DayOutOfRangeException extends RuntimeException {
    private static final long serialVersionUID = -9053871584605015203L;

    public DayOutOfRangeException() {
    }

    public DayOutOfRangeException(String message) {
        super(message);
    }
}
