/*
 * A checked exception whose message reads "Failed to compile" followed by the shader name and the
 * detail.
 */
package net.selvotro.feather;

public class ShaderCompileException extends Exception {

    public ShaderCompileException(String shaderName, String message) {
        super(String.format("Failed to compile %s: %s", shaderName, message));
    }
}
