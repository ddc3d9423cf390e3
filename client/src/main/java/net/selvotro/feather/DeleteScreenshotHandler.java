/*
 * Deletes the screenshot named in a request through the injected ScreenshotManager, then reports
 * the outcome through one of the two callbacks.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeleteScreenshotHandler implements MessageHandler<DeleteScreenshotRequest, CallbackMessage2, CallbackMessage> {

    private final ScreenshotManager screenshotViewer;

    @Inject
    DeleteScreenshotHandler(ScreenshotManager screenshotViewer) {
        this.screenshotViewer = screenshotViewer;
    }

    @Override
    public void handle(DeleteScreenshotRequest message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // The boolean from deleteScreenshot picks the callback. If the call throws, neither
        // callback runs and the exception leaves handle.
        if (this.screenshotViewer.deleteScreenshot(message.getFilename())) {
            success.accept(new CallbackMessage2("success"));
        } else {
            failure.accept(new CallbackMessage("Failed to delete file " + message.getFilename()));
        }
    }

    @Override
    public MessageType getMessageType() {
        // Ties this handler to DELETE_SCREENSHOT messages.
        return MessageType.DELETE_SCREENSHOT;
    }
}
