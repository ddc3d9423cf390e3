/*
 * Fetches a shared profile by its code through ProfileClient, stores the returned JSON as the
 * named profile's file, then resets the sidebar layout. The name is validated before the download,
 * and a null download result is the only failure signal.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DownloadModProfileHandler
        implements MessageHandler<DownloadModProfileMessage, CallbackMessage2, CallbackMessage> {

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
    public void handle(DownloadModProfileMessage req, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> callback1) {
        // Checking the name first means a rejected name never leads to the fetch.
        if (profileService.getConfigStore().isInvalidName(req.getProfile())) {
            callback1.accept(new CallbackMessage("Invalid character in profile name"));
            return;
        }

        String json = downloadClient.getProfile(req.getCode());

        // A null result from getProfile is treated as a bad or unknown code and goes to callback1
        // with nothing written.
        if (json != null) {
            FeatherDirectory store = profileService.getConfigStore();
            Profile profile = new Profile(store, req.getProfile());
            Sources.fromFile(profile.getFile()).writer().writeString(json);

            // The layout is reset only on success, after the file has been written.
            sidebarRefresher.resetLayout();

            callback.accept(new CallbackMessage2("success"));
        } else {
            callback1.accept(new CallbackMessage("Failed to download profile, please verify the code!"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DOWNLOAD_MOD_PROFILE;
    }
}
