/*
 * Passes a fresh OpenChatTabsAction to WindowLauncher.openInFrontend each time publishReset is
 * called, with no other state or arguments.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class ChatTabResetPublisher {
    private final WindowLauncher eventBus;

    @Inject
    ChatTabResetPublisher(WindowLauncher eventBus) {
        this.eventBus = eventBus;
    }

    public void publishReset() {
        OpenChatTabsAction action = new OpenChatTabsAction();
        eventBus.openInFrontend(action);
    }
}
