/*
 * Gets a share link for a screenshot on a background task and puts it on the clipboard before
 * replying success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UploadScreenshotHandler implements MessageHandler<ConfigFile, CallbackMessage2, CallbackMessage> {

    private final TaskScheduler taskRunner;
    private final ScreenshotManager screenshotService;

    @Inject
    UploadScreenshotHandler(ScreenshotManager screenshotService, TaskScheduler taskRunner) {
        this.screenshotService = screenshotService;
        this.taskRunner = taskRunner;
    }

    @Override
    public void handle(ConfigFile req, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> callback1) {

        taskRunner.runInBackground(() -> {
            // The link is fetched inside the task, so handle returns before the link exists.
            // Success is sent only after the clipboard has been set.
            DesktopHelper.setClipboard(screenshotService.getShareLink(req.getFilename()));

            callback.accept(new CallbackMessage2("success"));
        });
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPLOAD_SCREENSHOT;
    }
}
