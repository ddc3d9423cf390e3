/*
 * Unchecked exception for conversion failures, built from a message, a message and cause, or only
 * a cause.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ConversionException extends RuntimeException {
    public ConversionException(@NotNull String message) {
        super(message);
    }

    public ConversionException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public ConversionException(@NotNull Throwable cause) {
        super(cause);
    }
}
