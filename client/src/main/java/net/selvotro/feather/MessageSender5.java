/*
 * Sends open-screenshots and refresh-screenshots actions to the frontend through the injected
 * MessageSender, building a fresh action object for each call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MessageSender5 {

    private final MessageSender outgoingHandler;

    @Inject
    MessageSender5(MessageSender outgoingMessagingHandler) {
        outgoingHandler = outgoingMessagingHandler;
    }

    public void sendOpenScreenshots() {
        outgoingHandler.sendToFrontend(new OpenScreenshotsAction());
    }

    public void sendRefreshScreenshots() {
        outgoingHandler.sendToFrontend(new RefreshScreenshotsAction());
    }
}
