package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UploadScreenshotHandler implements ActionHandler<ConfigFile, SuccessResponse, ErrorResponse> {

    private final TaskScheduler taskRunner;
    private final ScreenshotManager screenshotService;

    @Inject
    UploadScreenshotHandler(ScreenshotManager screenshotService, TaskScheduler taskRunner) {
        this.screenshotService = screenshotService;
        this.taskRunner = taskRunner;
    }

    @Override
    public void handle(ConfigFile req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {

        taskRunner.runAsync(() -> {
            DesktopHelper.sendChatMessage(screenshotService.getShareUrl(req.getFilename()));

            callback.accept(new SuccessResponse("success"));
        });
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPLOAD_SCREENSHOT;
    }
}
