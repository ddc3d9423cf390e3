/*
 * Declares a single operation that sends a chat message string; Guice binds it to
 * ChatMessageSender by default.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ChatMessageSender.class)
public interface ChatSender {
    void sendChat(@NotNull String message);
}
