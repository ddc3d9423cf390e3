package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CreateModProfileHandler
        implements ActionHandler<ProfileCreatePayload, SuccessResponse, ErrorResponse> {

    private final ConfigManager profileService;

    @Inject
    CreateModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(ProfileCreatePayload req, Consumer<SuccessResponse> callback,
                       Consumer<ErrorResponse> callback1) {

        if (profileService.getConfigStore().isInvalidName(req.getProfile())) {
            callback1.accept(new ErrorResponse("Invalid character in profile name"));
            return;
        }

        profileService.getConfigStore().setActiveProfile(req.getProfile());

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.CREATE_MOD_PROFILE;
    }
}
