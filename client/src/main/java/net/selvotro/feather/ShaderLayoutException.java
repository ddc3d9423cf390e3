/*
 * Signals that a shader program layout could not be built; ShaderLayoutManager wraps I/O and
 * preprocessor errors in it.
 */
package net.selvotro.feather;

public class ShaderLayoutException extends FeatherException5 {
    public ShaderLayoutException(Throwable cause) {
        super(cause);
    }

    public ShaderLayoutException(String message) {
        super(message);
    }

    public ShaderLayoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
