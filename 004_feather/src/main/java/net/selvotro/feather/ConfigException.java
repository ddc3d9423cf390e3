/*
 * Unchecked exception for configuration errors that carries a message, a cause, or both, so
 * callers need not declare it.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ConfigException extends RuntimeException {

    public ConfigException(@NotNull String message) {
        super(message);
    }

    public ConfigException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public ConfigException(@NotNull Throwable cause) {
        super(cause);
    }

}
