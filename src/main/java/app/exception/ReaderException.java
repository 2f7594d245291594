/*
 * Checked exception that carries a string error code beside the message, so failures can be
 * reported to Dart with both.
 */
package app.exception;

public class ReaderException extends Exception {

    public final String errorCode;

    public ReaderException(String errorCode, String message) {
        this(errorCode, message, null);
    }

    public ReaderException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
