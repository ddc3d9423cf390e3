/*
 * Carries an IOException as its cause out of lambda handlers that cannot throw checked exceptions.
 */
package net.selvotro.feather;

public class WrappedIoException extends FeatherException2 {
    public WrappedIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIoException(Throwable cause) {
        super(cause);
    }
}
