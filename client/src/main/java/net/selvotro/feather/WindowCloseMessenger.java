/*
 * Singleton that sends one CloseAllWindowsAction to the frontend through the injected
 * MessageSender on each sendPending call; it keeps no queue of its own.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class WindowCloseMessenger {
    private final MessageSender handler;

    @Inject
    WindowCloseMessenger(MessageSender outgoingMessagingHandler) {
        this.handler = outgoingMessagingHandler;
    }

    public void sendPending() {
        this.handler.sendToFrontend(new CloseAllWindowsAction());
    }
}
