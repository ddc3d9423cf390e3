/*
 * Copies one mod profile's file to a new profile name when a clone action arrives. The config
 * store checks the new name first. A bad name is answered through the error callback, while an
 * existing target name throws.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CloneModProfileHandler implements ActionHandler<CloneProfileAction, SuccessResponse, ErrorResponse> {
    private final ConfigManager profileService;

    @Inject
    CloneModProfileHandler(ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(CloneProfileAction req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1)
            throws IOException {

        FeatherDirectory store = profileService.getConfigStore();

        // The name is checked before any Profile is built, so no file is touched for a rejected
        // name.
        if (store.isInvalidName(req.getNewName())) {
            callback1.accept(new ErrorResponse("Invalid character in profile name"));
            return;
        }

        Profile from = new Profile(store, req.getProfile());
        Profile to = new Profile(store, req.getNewName());

        // An existing target throws IllegalArgumentException, and neither callback runs. The check
        // also keeps Files.copy, which fails on an existing target without REPLACE_EXISTING, from
        // being reached.
        if (to.getFile().exists()) {
            throw new IllegalArgumentException("Profile already exists");
        }

        Files.copy(from.getFile().toPath(), to.getFile().toPath());

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.CLONE_MOD_PROFILE;
    }
}
