/*
 * Handles COPY_SCREENSHOT messages: send hands the payload's filename to the injected
 * ScreenshotManager for copying to the clipboard, then reports a success callback carrying the
 * text success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CopyScreenshotHandler implements MessageHandler<ScreenshotCopyPayload, CallbackMessage2, CallbackMessage> {

    private final ScreenshotManager screenshotManager;

    @Inject
    CopyScreenshotHandler(ScreenshotManager screenshotManager) {
        this.screenshotManager = screenshotManager;
    }

    @Override
    public void send(ScreenshotCopyPayload message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        this.screenshotManager.copyToClipboard(message.getFilename());
        // Success is reported only after copyToClipboard returns; an exception from it leaves send
        // without calling success, and this handler never calls the failure consumer.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.COPY_SCREENSHOT;
    }
}
