/*
 * Each execute call sends a new ResetCacheMessage to the frontend through
 * WindowLauncher.openInFrontend; the class holds no other state.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ResetCacheAction {
    private final WindowLauncher eventBus;

    @Inject
    ResetCacheAction(WindowLauncher eventBus) {
        this.eventBus = eventBus;
    }

    public void execute() {
        ResetCacheMessage message = new ResetCacheMessage();
        this.eventBus.openInFrontend(message);
    }
}
