/*
 * Unchecked exception for configuration failures, built from a message, a cause, or both, so
 * throwing it needs no throws clause.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ConfigFailureException extends RuntimeException {

    public ConfigFailureException(@NotNull String message) {
        super(message);
    }

    public ConfigFailureException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public ConfigFailureException(@NotNull Throwable cause) {
        super(cause);
    }

}
