/*
 * Checked exception built from either a message or a cause.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class LoadException extends Exception {

    public LoadException(@NotNull String message) {
        super(message);
    }

    public LoadException(@NotNull Throwable cause) {
        super(cause);
    }
}
