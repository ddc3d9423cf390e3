/*
 * Handles the create-profile message by validating the name and making it the store's active
 * profile; no profile file is written here.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CreateModProfileHandler
        implements MessageHandler<ProfileCreatePayload, CallbackMessage2, CallbackMessage> {

    private final ConfigManager profileService;

    @Inject
    CreateModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(ProfileCreatePayload req, Consumer<CallbackMessage2> callback,
                       Consumer<CallbackMessage> callback1) {

        // A rejected name is answered through callback1, and the method returns before the active
        // profile changes.
        if (profileService.getConfigStore().isInvalidName(req.getProfile())) {
            callback1.accept(new CallbackMessage("Invalid character in profile name"));
            return;
        }

        // Creating a profile here amounts to switching the store's active profile to the new name.
        profileService.getConfigStore().setActiveProfile(req.getProfile());

        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_MOD_PROFILE;
    }
}
