package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DownloadModProfileHandler
        implements ActionHandler<DownloadModProfileMessage, SuccessResponse, ErrorResponse> {

    private final ProfileClient downloadClient;
    private final ServiceActions sidebarRefresher;
    private final ConfigManager profileService;

    @Inject
    DownloadModProfileHandler(ProfileClient downloadClient,
                              ServiceActions sidebarRefresher,
                              ConfigManager profileService) {
        this.downloadClient = downloadClient;
        this.sidebarRefresher = sidebarRefresher;
        this.profileService = profileService;
    }

    @Override
    public void handle(DownloadModProfileMessage req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        if (profileService.getConfigStore().isInvalidName(req.getProfile())) {
            callback1.accept(new ErrorResponse("Invalid character in profile name"));
            return;
        }

        String json = downloadClient.downloadProfile(req.getCode());

        if (json != null) {
            FeatherDirectory store = profileService.getConfigStore();
            Profile profile = new Profile(store, req.getProfile());
            ResourceLoader.fromFile(profile.getFile()).getWriter().write(json);

            sidebarRefresher.resetLayout();

            callback.accept(new SuccessResponse("success"));
        } else {
            callback1.accept(new ErrorResponse("Failed to download profile, please verify the code!"));
        }
    }

    @Override
    public ActionType getType2() {
        return ActionType.DOWNLOAD_MOD_PROFILE;
    }
}
