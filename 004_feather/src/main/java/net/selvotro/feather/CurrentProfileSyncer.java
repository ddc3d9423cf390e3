/*
 * Reads the active configuration directory, takes the name of its current profile and the list of
 * all profile names, and pushes both to the frontend in one ModProfileListMessage each time
 * syncCurrentProfile is called.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class CurrentProfileSyncer {


    private final ConfigurationManager profileManager;
    private final MessageSender sender;

    @Inject
    CurrentProfileSyncer(ConfigurationManager profileManager, MessageSender sender) {
        this.profileManager = profileManager;
        this.sender = sender;
    }

    public void syncCurrentProfile() {
        ConfigurationDirectory currentProfile = this.profileManager.getConfigurationDirectory();
        String visibleSectionName = currentProfile.getCurrentProfile().getName();
        List<String> sections = currentProfile.getProfileNames();

        // The active name and the full list go out in one message, so the frontend gets both from
        // a single send.
        ModProfileListMessage modProfileListMessage = new ModProfileListMessage(visibleSectionName, sections);
        this.sender.sendToFrontend(modProfileListMessage);
    }
}
