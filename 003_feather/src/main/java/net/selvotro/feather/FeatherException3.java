package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A general checked exception.
 */
public class FeatherException3 extends Exception {

    /**
     * Creates a new exception with the given message.
     *
     * @param message The message.
     */
    public FeatherException3(@NotNull final String message) {
        super(message);
    }

    /**
     * Creates a new exception for an underlying cause.
     *
     * @param cause The throwable.
     */
    public FeatherException3(@NotNull final Throwable cause) {
        // Exception(Throwable) sets the message to the cause's toString().
        super(cause);
    }

}
