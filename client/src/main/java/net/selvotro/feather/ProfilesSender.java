/*
 * Loads the mod profiles from ModuleManager on each call. It sends the current profile and all
 * profile names to the frontend as one ModProfileSelection message.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ProfilesSender {

    private final MessageSender messagingHandler;
    private final ModuleManager modsData;

    @Inject
    ProfilesSender(MessageSender messagingHandler, ModuleManager modsData) {
        this.messagingHandler = messagingHandler;
        this.modsData = modsData;
    }

    public void sendProfiles() {
        ModVisibilityUtil.ModProfiles profiles = modsData.loadProfile();

        messagingHandler
                .sendToFrontend(new ModProfileSelection(profiles.getCurrent(), profiles.getNames()));
    }

}
