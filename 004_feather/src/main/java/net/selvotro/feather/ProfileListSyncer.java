/*
 * Reads the disabled mods from ModManager and sends them to the frontend in a DisabledModsMessage
 * each time syncProfiles is called.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ProfileListSyncer {


    private final ModManager profileSource;
    private final MessageSender sender;

    @Inject
    ProfileListSyncer(ModManager profileSource, MessageSender sender) {
        this.profileSource = profileSource;
        this.sender = sender;
    }

    public void syncProfiles() {
        DisabledModsMessage disabledModsMessage = new DisabledModsMessage(this.profileSource.getDisabledMods());

        this.sender.sendToFrontend(disabledModsMessage);
    }
}
