/*
 * An unchecked exception built from a message, a cause, or both, with every argument annotated as
 * non-null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FeatherException2 extends RuntimeException {
    public FeatherException2(@NotNull String message) {
        super(message);
    }

    public FeatherException2(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public FeatherException2(@NotNull Throwable cause) {
        super(cause);
    }
}
