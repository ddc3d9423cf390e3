/*
 * Checked exception that carries a message, a cause or both, each passed straight to Exception's
 * matching constructor.
 */
package net.selvotro.feather;

public class FeatherException5 extends Exception {

    public FeatherException5(Throwable cause) {
        super(cause);
    }

    public FeatherException5(String message) {
        super(message);
    }

    public FeatherException5(String message, Throwable cause) {
        super(message, cause);
    }
}
