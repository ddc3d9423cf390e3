/*
 * Handles screenshot-upload messages by running work on the injected scheduler: it asks the
 * screenshot manager for a link to the named file, puts that link on the clipboard, and then
 * reports success, while any exception along the way is reported through the failure callback
 * instead.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ScreenshotUploadHandler implements MessageHandler<ConfigFile, CallbackMessage2, CallbackMessage> {

    private final TaskScheduler featherScheduler;
    private final ScreenshotManager screenshotViewer;

    @Inject
    ScreenshotUploadHandler(ScreenshotManager screenshotViewer, TaskScheduler featherScheduler) {
        this.screenshotViewer = screenshotViewer;
        this.featherScheduler = featherScheduler;
    }

    @Override
    public void handle(ConfigFile message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // handle returns at once, so success or failure arrives later from the background task,
        // never before this method ends.
        this.featherScheduler.runInBackground(() -> {
            try {
                String link = this.screenshotViewer.getShareLink(message.getFilename());
                Platform2.setClipboardText(link);
                // Sent only after the link has been copied to the clipboard.
                success.accept(new CallbackMessage2("success"));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                failure.accept(new CallbackMessage(String.valueOf(e.getMessage())));
            }
        });
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPLOAD_SCREENSHOT;
    }
}
