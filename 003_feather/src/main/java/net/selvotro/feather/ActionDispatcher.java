/*
 * Implements ChatConnection by turning every call into a message posted on the injected EventBus.
 * Each method posts exactly one new message, so the socket and overlay work is done by whatever
 * subscribes to these message types.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ActionDispatcher implements ChatConnection {

    private final EventBus eventBus;

    @Inject
    ActionDispatcher(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void connect(@NotNull String chatOverlayUrl) {
        // The overlay URL is passed unchanged inside the ChatPacket.
        eventBus.post(new ChatPacket(chatOverlayUrl));
    }

    @Override
    public void onConnected() {
        eventBus.post(new SocketConnectedMessage());
    }

    @Override
    public void onDisconnected() {
        eventBus.post(new SocketDisconnectedNotice());
    }

    @Override
    public void reconnect() {
        // Reconnecting is expressed as an OpenChatOverlayAction, not as a separate reconnect
        // message type.
        eventBus.post(new OpenChatOverlayAction());
    }

    @Override
    public void close() {
        eventBus.post(new CloseChatOverlayAction());
    }

    @Override
    public void sendPacket(@NotNull PresenceStatus presenceStatus) {
        eventBus.post(new SetStatusMessage(presenceStatus));
    }
}
