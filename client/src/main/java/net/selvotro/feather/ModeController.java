/*
 * Picks one of two payload messages from a boolean and hands it to the injected WindowLauncher; as
 * a singleton, one instance is shared by everything that injects it.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModeController {

    private final WindowLauncher configStore;

    @Inject
    ModeController(WindowLauncher configStore) {
        this.configStore = configStore;
    }

    /**
     * True dispatches OpenPauseScreenMessage and false dispatches ClosePauseScreenPacket through
     * the WindowLauncher to the frontend.
     */
    public void setTheme(boolean dark) {
        // Both branches assign payload, so openInFrontend always receives one of the two messages.
        ActionProvider payload;

        if (dark) {
            payload = new OpenPauseScreenMessage();
        } else {
            payload = new ClosePauseScreenPacket();
        }

        this.configStore.openInFrontend(payload);
    }
}
