/*
 * Opens the mods settings view by firing the OPEN_CONFIG callback and then sending the frontend a
 * ModSettings message with the chosen mod and HUD-edit flag.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class FeatherModsOpener {

    private final MessageSender messagingHandler;

    @Inject
    FeatherModsOpener(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void open(boolean hudEditButton) {
         // Passes null as the mod, so the message names no particular module.
         this.openForMod(null, hudEditButton);
    }

    public void openForMod(ModuleType mod, boolean hudEditButton){
        ClientHost.OPEN_CONFIG.invoker().openConfig();
        ModSettings openFeatherMods = new ModSettings(mod, hudEditButton);
        messagingHandler.sendToFrontend(openFeatherMods);
    }
}
