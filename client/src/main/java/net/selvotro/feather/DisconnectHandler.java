/*
 * Reacts to the disconnect-launcher message by having the injected navigator mark the launcher
 * inactive, and reports DISCONNECT_LAUNCHER as the message type it serves.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class DisconnectHandler implements MessageHandler<DisconnectLauncherProvider, CallbackMessageHandler, CallbackMessage> {
    private final LauncherNavigator navigator;

    @Inject
    DisconnectHandler(LauncherNavigator launcherNavigator) {
        // The navigator is supplied once by injection and reused for every message this handler
        // receives.
        this.navigator = launcherNavigator;
    }

    @Override
    public void handle(DisconnectLauncherProvider message, Consumer<CallbackMessageHandler> success, Consumer<CallbackMessage> failure) {
        // Neither success nor failure is ever invoked for this message.
        this.navigator.markLauncherInactive();
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DISCONNECT_LAUNCHER;
    }
}
