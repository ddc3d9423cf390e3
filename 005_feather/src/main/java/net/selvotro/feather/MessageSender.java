/*
 * A single-method contract for delivering an already-serialised string message.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface MessageSender {
    void send(@NotNull String message);
}
