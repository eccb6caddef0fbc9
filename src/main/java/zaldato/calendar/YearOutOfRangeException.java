/*
 * Unchecked exception for an out-of-range year value, with an optional message.
 */
package zaldato.calendar;

public class YearOutOfRangeException extends RuntimeException {
    private static final long serialVersionUID = -9154217686200590192L;

    public YearOutOfRangeException() {
    }

    public YearOutOfRangeException(String message) {
        super(message);
    }
}
