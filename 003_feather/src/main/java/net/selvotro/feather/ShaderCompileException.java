package net.selvotro.feather;

/**
 * An exception thrown when a shader fails to compile.
 */
public class ShaderCompileException extends Exception {
    /**
     * Create a new instance of this exception.
     *
     * @param shader The name of the shader.
     * @param message The message to attach with this exception.
     */
    public ShaderCompileException(String shader, String message) {
        // Example: shader "a.fsh" with message "bad" gives "Failed to compile a.fsh: bad".
        super(String.format("Failed to compile %s: %s", shader, message));
    }
}
