package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class WorldSettingsUpdateHandler implements MessageHandler<UpdateWorldSettingsMessage, CallbackMessage2, CallbackMessage> {
    private final OpenWorldManager settingsManager;

    @Inject
    WorldSettingsUpdateHandler(OpenWorldManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public void handle(UpdateWorldSettingsMessage message, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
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
            onSuccess.accept(new CallbackMessage2("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_WORLD_SETTINGS;
    }
}
