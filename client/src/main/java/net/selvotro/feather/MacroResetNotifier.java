package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * Asks the frontend to open the auto text menu.
 */
public class MacroResetNotifier {
    private final WindowLauncher publisher;

    @Inject
    MacroResetNotifier(WindowLauncher publisher) {
        this.publisher = publisher;
    }

    /**
     * Only sends OpenAutoTextMenuPacket; no macro state changes here.
     */
    public void notifyReset() {
        this.publisher.openInFrontend(new OpenAutoTextMenuPacket());
    }
}
