/*
 * Unchecked exception type that only forwards a message, a cause, or both to RuntimeException, so
 * callers need not declare it.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FeatherException extends RuntimeException {

    public FeatherException(@NotNull String message) {
        super(message);
    }

    public FeatherException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public FeatherException(@NotNull Throwable cause) {
        super(cause);
    }
}
