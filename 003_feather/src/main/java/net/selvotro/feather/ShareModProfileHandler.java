/*
 * Reads a profile's file, uploads its text through ProfileClient and puts the returned code on the
 * clipboard. Every failure path, whether an exception or a null code, ends in the same error
 * reply.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class ShareModProfileHandler implements ActionHandler<ShareModProfileMessage, SuccessResponse, ErrorResponse> {
    private final ProfileClient uploadClient;
    private final ConfigManager profileService;

    @Inject
    ShareModProfileHandler(ProfileClient uploadClient,
                           ConfigManager profileService) {
        this.uploadClient = uploadClient;
        this.profileService = profileService;
    }

    @Override
    public void handle(ShareModProfileMessage req, Consumer<SuccessResponse> callback,
                       Consumer<ErrorResponse> callback1) {

        try {
            FeatherDirectory store = profileService.getConfigStore();
            Profile profile = new Profile(store, req.getProfile());
            String json = ResourceLoader.fromFile(profile.getFile()).readText();

            // A null code skips the return and falls through to the error reply below.
            String profileCode = uploadClient.uploadProfile(json);
            if (profileCode != null) {
                DesktopHelper.setClipboard(profileCode);
                callback.accept(new SuccessResponse("success"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a null code or a caught exception; the message does not say which step
        // failed.
        callback1.accept(new ErrorResponse("Failed to load or upload file"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.SHARE_MOD_PROFILE;
    }
}
