/*
 * Renames a mod profile's file after validating the new name. If the renamed profile was the
 * active one, the active profile is moved to the new name.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenameModProfileHandler implements MessageHandler<RenameProfileRequest, CallbackMessage2, CallbackMessage> {
    private final ConfigManager profileService;

    @Inject
    RenameModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(RenameProfileRequest req, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> callback1) {

        // Only the new name is validated; the old one is used as given.
        if (profileService.getConfigStore().isInvalidName(req.getNewName())) {
            callback1.accept(new CallbackMessage("Invalid character in profile name"));
            return;

        }

        FeatherDirectory store = profileService.getConfigStore();

        Profile from = new Profile(store, req.getProfile());
        Profile to = new Profile(store, req.getNewName());

        // File.renameTo reports failure by returning false rather than throwing, and that false
        // becomes the "Failed to rename profile" error.
        if (!from.getFile().renameTo(to.getFile())) {
            callback1.accept(new CallbackMessage("Failed to rename profile"));
            return;
        }

        // The active profile moves only after the file has moved, so a failed rename leaves it
        // unchanged.
        if (store.getActiveProfile().getName().equals(req.getProfile())) {
            store.setActiveProfile(req.getNewName());
        }

        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENAME_MOD_PROFILE;
    }
}
