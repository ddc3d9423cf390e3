/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package net.selvotro.feather;

public final class RenderStateException extends IllegalStateException {
    public RenderStateException(String message) {
        super(message);
    }
}
