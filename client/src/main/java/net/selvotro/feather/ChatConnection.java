/*
 * Operations for the chat connection's lifecycle and for sending presence updates. Guice injects
 * ActionDispatcher for it unless another binding is configured.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(value = ActionDispatcher.class)
public interface ChatConnection {
    void connect(@NotNull String uri);

    void onConnected();

    void onDisconnected();

    void reconnect();

    void close();

    void sendPacket(@NotNull PresenceStatus status);
}
