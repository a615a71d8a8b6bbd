/*
 * An unchecked exception that carries only a message, with no cause.
 */
package app.util2;

public class MessageException extends RuntimeException {
    public MessageException(String msg) {
        super(msg);
    }
}
