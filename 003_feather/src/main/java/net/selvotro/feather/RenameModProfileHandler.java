package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenameModProfileHandler implements ActionHandler<RenameProfileRequest, SuccessResponse, ErrorResponse> {
    private final ConfigManager profileService;

    @Inject
    RenameModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(RenameProfileRequest req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {

        if (profileService.getConfigStore().isInvalidName(req.getNewName())) {
            callback1.accept(new ErrorResponse("Invalid character in profile name"));
            return;

        }

        FeatherDirectory store = profileService.getConfigStore();

        Profile from = new Profile(store, req.getProfileName());
        Profile to = new Profile(store, req.getNewName());

        from.getFile().renameTo(to.getFile());

        if (store.getActiveProfile().getName().equals(req.getProfileName())) {
            store.setActiveProfile(req.getNewName());
        }

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.RENAME_MOD_PROFILE;
    }
}
