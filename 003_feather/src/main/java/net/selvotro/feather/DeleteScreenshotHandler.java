/*
 * Handles the delete-screenshot action; the boolean returned by ScreenshotManager.deleteScreenshot
 * picks which callback answers.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeleteScreenshotHandler implements ActionHandler<DeleteScreenshotPacket, SuccessResponse, ErrorResponse> {
    private final ScreenshotManager screenshotService;

    @Inject
    DeleteScreenshotHandler(ScreenshotManager screenshotService) {
        this.screenshotService = screenshotService;
    }

    @Override
    public void handle(DeleteScreenshotPacket req, Consumer<SuccessResponse> callback,
                       Consumer<ErrorResponse> callback1) {
        // true sends success; false sends an error that names the file, for example "Failed to
        // delete file shot.png" for the name shot.png.
        if (screenshotService.deleteScreenshot(req.getFilename())) {
            callback.accept(new SuccessResponse("success"));
        } else {
            callback1.accept(new ErrorResponse("Failed to delete file " + req.getFilename()));
        }
    }

    @Override
    public ActionType getType2() {
        return ActionType.DELETE_SCREENSHOT;
    }
}
