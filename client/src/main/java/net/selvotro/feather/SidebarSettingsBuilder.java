package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class SidebarSettingsBuilder {

    private final MessageSender messagingHandler;
    private final ModuleManager modsData;

    @Inject
    SidebarSettingsBuilder(MessageSender messagingHandler, ModuleManager modsData) {
        this.messagingHandler = messagingHandler;
        this.modsData = modsData;
    }

    /**
     * Sends the sidebar tabs of the module settings to the frontend in one message.
     */
    public void sendSidebarSettings() {
        this.messagingHandler.sendToFrontend(new SidebarSettings2(this.modsData.getTabs()));
    }
}
