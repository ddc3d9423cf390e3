package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class WorldSettingsUpdateHandler implements ActionHandler<UpdateWorldSettingsMessage, SuccessResponse, ErrorResponse> {
    private final OpenWorldManager settingsManager;

    @Inject
    WorldSettingsUpdateHandler(OpenWorldManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public void handle(UpdateWorldSettingsMessage message, Consumer<SuccessResponse> onSuccess, Consumer<ErrorResponse> onError) {
        // Act only when the requested running state differs from the current one; otherwise just
        // apply the settings.
        boolean isOpenWorldActive = settingsManager.isOpenWorldActive();

        // Starting or stopping returns without applying the settings and without calling either
        // callback. Only an unchanged running state applies settings and reports success.
        if (message.isRunning() && !isOpenWorldActive) {
            settingsManager.startOpenWorld(12249);
        } else if (!message.isRunning() && isOpenWorldActive) {
            settingsManager.stopOpenWorld();
        } else {
            settingsManager.setSettings(message.getSettings());
            onSuccess.accept(new SuccessResponse("success"));
        }
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPDATE_WORLD_SETTINGS;
    }
}
