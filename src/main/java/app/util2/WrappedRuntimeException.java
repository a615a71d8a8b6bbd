/*
 * An unchecked exception that keeps both a message and the underlying cause.
 */
package app.util2;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
