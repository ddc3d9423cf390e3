/*
 * Asks the frontend to open the chat tabs menu by sending a new OpenChatTabsAction through the
 * injected MessageSender on each call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class ChatTabsMenuOpener {
    private final MessageSender messagingHandler;

    @Inject
    ChatTabsMenuOpener(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void openChatTabsMenu() {
        OpenChatTabsAction openChatTabsMenu = new OpenChatTabsAction();
        this.messagingHandler.sendToFrontend(openChatTabsMenu);
    }
}
