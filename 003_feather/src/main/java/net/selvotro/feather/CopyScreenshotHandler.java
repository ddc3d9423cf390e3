/*
 * Handles the copy-screenshot action by passing the request's file name to
 * ScreenshotManager.openInFolder and then always replying success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CopyScreenshotHandler implements ActionHandler<ScreenshotCopyPayload, SuccessResponse, ErrorResponse> {
    private final ScreenshotManager screenshotService;

    @Inject
    CopyScreenshotHandler(ScreenshotManager screenshotService) {
        this.screenshotService = screenshotService;
    }

    @Override
    public void handle(ScreenshotCopyPayload req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        // No result is read from openInFolder, so the success reply does not depend on what it
        // did.
        screenshotService.openInFolder(req.getFilename());
        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.COPY_SCREENSHOT;
    }
}
