package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * Tells the frontend to open the chat tabs view; the message carries no data.
 */
public class TabRefreshSender {
    private final MessageBus eventBus;

    @Inject
    TabRefreshSender(MessageBus eventBus) {
        this.eventBus = eventBus;
    }

    public void sendRefresh() {
        OpenChatTabsMessage message = new OpenChatTabsMessage();

        this.eventBus.sendToFrontend(message);
    }
}
