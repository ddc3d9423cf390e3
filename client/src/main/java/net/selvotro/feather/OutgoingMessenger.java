/*
 * Turns each ScreenshotApi call into one message object passed to the injected MessageSender's
 * sendToFrontend, so the sender is the only state kept. Only open and handle forward their
 * argument, wrapped in the message; the other four methods send a message built with no arguments.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class OutgoingMessenger implements ScreenshotApi {

    private final MessageSender messageHandler;

    @Inject
    OutgoingMessenger(MessageSender outgoingMessagingHandler) {
        this.messageHandler = outgoingMessagingHandler;
    }

    @Override
    public void open(@NotNull String redefineMode) {
        this.messageHandler.sendToFrontend(new ChatPacket(redefineMode));
    }

    @Override
    public void close() {
        this.messageHandler.sendToFrontend(new SocketConnectedEvent());
    }

    @Override
    public void refresh() {
        this.messageHandler.sendToFrontend(new SocketDisconnectedAction());
    }

    @Override
    public void clear() {
        this.messageHandler.sendToFrontend(new OpenChatOverlayEntry());
    }

    @Override
    public void reload() {
        this.messageHandler.sendToFrontend(new CloseChatOverlayAction2());
    }

    @Override
    public void handle(@NotNull OnlineStatus status) {
        this.messageHandler.sendToFrontend(new SetStatusPayload(status));
    }

}
