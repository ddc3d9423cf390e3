/*
 * Handles THEME_CHANGED messages by pushing their envelope to the theme sync service, which is
 * started when the handler is constructed.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class ThemeChangeHandler implements MessageHandler<ThemeMessage, CallbackMessageHandler, CallbackMessage> {
    private final ThemeSyncService themeSync;

    @Inject
    ThemeChangeHandler(ThemeSyncService sync) {
        this.themeSync = sync;
        sync.start();
    }

    @Override
    public void handle(ThemeMessage message, Consumer<CallbackMessageHandler> success, Consumer<CallbackMessage> failure, LauncherType location) {
        // Messages from other launcher types and null messages are dropped, and neither callback
        // is called on any path.
        if (location != LauncherType.RUST_LAUNCHER || message == null) {
            return;
        }

        this.themeSync.pushTheme(message.getEnvelope());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.THEME_CHANGED;
    }
}
