/*
 * Injectable singleton that turns show and hide requests into ShowHudAction and HideHudAction
 * messages for the frontend; it keeps no visibility state, so each call sends a fresh message.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class HudVisibilityController {

    private final MessageSender eventBus;

    @Inject
    HudVisibilityController(MessageSender eventBus) {
        this.eventBus = eventBus;
    }

    public void showHud() {
        this.eventBus.sendToFrontend(new ShowHudAction());
    }

    public void hideHud() {
        this.eventBus.sendToFrontend(new HideHudAction());
    }

}
