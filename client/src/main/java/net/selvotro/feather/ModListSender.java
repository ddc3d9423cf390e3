/*
 * Sends the models returned by ModuleManager.loadModels to the frontend as one ModBuildSettings
 * message, calling loadModels again on each sendModList call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModListSender {

    private final MessageSender messagingHandler;
    private final ModuleManager modsData;

    @Inject
    ModListSender(MessageSender messagingHandler, ModuleManager modsData) {
        this.messagingHandler = messagingHandler;
        this.modsData = modsData;
    }

    public void sendModList() {
        this.messagingHandler.sendToFrontend(new ModBuildSettings(this.modsData.loadModels()));
    }
}
