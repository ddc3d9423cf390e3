package net.selvotro.feather;

/**
 * An unchecked exception with a cause.
 */
public class FeatherException2 extends RuntimeException {

    /**
     * Wraps a failure in an unchecked exception and keeps it as the cause.
     */
    public FeatherException2(String message, Throwable cause) {
        super(message, cause);
    }

    public FeatherException2(Throwable cause) {
        super(cause);
    }
}
