/*
 * Each execute call sends a new CloseHudSelectionMessage to the frontend through
 * WindowLauncher.openInFrontend; the class holds no other state.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ResetStateAction {
    private final WindowLauncher eventBus;

    @Inject
    ResetStateAction(WindowLauncher eventBus) {
        this.eventBus = eventBus;
    }

    public void execute() {
        CloseHudSelectionMessage message = new CloseHudSelectionMessage();
        eventBus.openInFrontend(message);
    }
}
