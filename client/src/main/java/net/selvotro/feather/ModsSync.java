/*
 * Pushes the current module configurations to the frontend: sendMods reads them from the injected
 * ModuleManager, wraps them in a ModProfilePayload and passes it to the MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModsSync {

    private final MessageSender messagingHandler;
    private final ModuleManager modsData;

    @Inject
    ModsSync(MessageSender messagingHandler, ModuleManager modsData) {
        this.messagingHandler = messagingHandler;
        this.modsData = modsData;
    }

    public void sendMods() {
        messagingHandler.sendToFrontend(
                new ModProfilePayload(this.modsData.getModuleConfigs())
        );
    }
}
