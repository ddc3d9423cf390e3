/*
 * Handles the delete-profile action by asking the config store to delete the named profile and
 * replying success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeleteModProfileHandler implements ActionHandler<DeleteModProfileAction, SuccessResponse, ErrorResponse> {
    private final ConfigManager profileService;

    @Inject
    DeleteModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(DeleteModProfileAction req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        // No result or name check is used here, so success is sent for any name that gets past
        // this line without an exception.
        profileService.getConfigStore().deleteProfile(req.getProfile());
        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.DELETE_MOD_PROFILE;
    }
}
