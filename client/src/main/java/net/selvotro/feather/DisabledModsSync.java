/*
 * Builds a DisabledModsRequest from the server module handler's enabled set, passed through
 * ModFallbacks.withDisabledMods, and sends it to the frontend. The same enabled set then becomes
 * the mods data's hidden types.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class DisabledModsSync {

    private final ModuleManager3 serverModuleHandler;
    private final MessageSender messagingHandler;
    private final ModuleManager modsData;

    @Inject
    DisabledModsSync(ModuleManager3 serverModuleHandler, MessageSender messagingHandler, ModuleManager modsData) {
        this.serverModuleHandler = serverModuleHandler;
        this.messagingHandler = messagingHandler;
        this.modsData = modsData;
    }

    public void sendDisabledMods() {
        DisabledModsRequest disabledMods = new DisabledModsRequest(ModFallbacks.withDisabledMods(serverModuleHandler.getEnabled()));

        messagingHandler.sendToFrontend(disabledMods);
        modsData.setHiddenTypes(serverModuleHandler.getEnabled());
    }

}
