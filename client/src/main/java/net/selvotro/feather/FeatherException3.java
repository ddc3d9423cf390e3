/*
 * Checked exception built either from a message or by wrapping another throwable as its cause.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FeatherException3 extends Exception {
    public FeatherException3(@NotNull String message) {
        super(message);
    }

    public FeatherException3(@NotNull Throwable cause) {
        super(cause);
    }
}
