/*
 * Checked exception whose message has the form "Failed to compile <target>: <reason>".
 */
package net.selvotro.feather;

public class ShaderCompileException extends Exception {

    public ShaderCompileException(String target, String reason) {
        super(String.format("Failed to compile %s: %s", target, reason));
    }
}
