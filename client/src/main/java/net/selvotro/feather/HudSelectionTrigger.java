/*
 * Singleton that sends a new HudSelectionActionProvider to the frontend through the injected
 * MessageSender on each openHudSelection call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class HudSelectionTrigger {

    private final MessageSender messagingHandler;

    @Inject
    HudSelectionTrigger(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void openHudSelection() {
        HudSelectionActionProvider openHudSelection = new HudSelectionActionProvider();
        this.messagingHandler.sendToFrontend(openHudSelection);
    }
}
