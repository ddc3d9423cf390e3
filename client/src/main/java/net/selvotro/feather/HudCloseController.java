package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Singleton, so every injection point shares this one sender.
 */
@Singleton
class HudCloseController {

    private final MessageSender messagingHandler;

    @Inject
    HudCloseController(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    /**
     * Each call sends a fresh CloseHudSelectionAction to the frontend and changes no local state.
     */
    public void closeHud() {
        CloseHudSelectionAction closeHudSelection = new CloseHudSelectionAction();
        messagingHandler.sendToFrontend(closeHudSelection);
    }
}
