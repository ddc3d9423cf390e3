/*
 * Each sendRefresh call sends a new OpenChatTabsMessage to the frontend over the injected
 * MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class TabRefreshSender {
    private final MessageSender eventBus;

    @Inject
    TabRefreshSender(MessageSender eventBus) {
        this.eventBus = eventBus;
    }

    public void sendRefresh() {
        OpenChatTabsMessage message = new OpenChatTabsMessage();

        this.eventBus.sendToFrontend(message);
    }
}
