/*
 * Handles UPDATE_WORLD_SETTINGS by comparing the requested running state with ProxyModule's
 * current state. When the two differ it starts or stops the module; when they match it applies the
 * message's settings and reports success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class WorldSettingsUpdateHandler implements MessageHandler<SettingsUpdateMessage, CallbackMessage2, CallbackMessage> {
    private final ProxyModule settingsManager;

    @Inject
    WorldSettingsUpdateHandler(ProxyModule settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public void handle(SettingsUpdateMessage message, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        boolean isOpenWorldActive = settingsManager.isRunning();

        // Only the branch where the states match applies settings and calls onSuccess. The start
        // and stop branches leave the message's settings unapplied.
        if (message.isRunning() && !isOpenWorldActive) {
            settingsManager.start(12249);
        } else if (!message.isRunning() && isOpenWorldActive) {
            settingsManager.stop();
        } else {
            settingsManager.updateSettings(message.getSettings());
            onSuccess.accept(new CallbackMessage2("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_WORLD_SETTINGS;
    }
}
