/*
 * Sends a new CloseHudSelectionAction to the frontend through the injected MessageSender on each
 * dispatchNewAction call. One shared instance exists as a singleton.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ActionDispatcher {
    private final MessageSender dispatcher;

    @Inject
    ActionDispatcher(MessageSender dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void dispatchNewAction() {
        final CloseHudSelectionAction action = new CloseHudSelectionAction();
        this.dispatcher.sendToFrontend(action);
    }
}
