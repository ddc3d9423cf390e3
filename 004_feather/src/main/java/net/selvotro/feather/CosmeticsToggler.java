/*
 * Sends one frontend message through the injected MessageSender each time cosmetics are switched:
 * an OpenPauseScreenAction when enabled and a DisableCosmeticsMessage when disabled.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles cosmetics enable/disable logic.
 */
@Singleton
public class CosmeticsToggler {

    private final MessageSender messageBus;

    @Inject
    CosmeticsToggler(MessageSender messageBus) {
        this.messageBus = messageBus;
    }

    public void setCosmeticsEnabled(boolean enabled) {
        ActionProvider message = enabled ?
                new OpenPauseScreenAction():
                new DisableCosmeticsMessage();

        messageBus.sendToFrontend(message);
    }
}
