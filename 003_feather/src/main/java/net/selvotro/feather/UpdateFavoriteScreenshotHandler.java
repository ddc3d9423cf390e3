package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateFavoriteScreenshotHandler implements ActionHandler<ScreenshotFavoritePayload, SuccessResponse, ErrorResponse> {
    private final ScreenshotManager screenshotService;

    @Inject
    UpdateFavoriteScreenshotHandler(ScreenshotManager screenshotService) {
        this.screenshotService = screenshotService;
    }

    @Override
    public void handle(ScreenshotFavoritePayload req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {

        screenshotService.setFavorite(req.getFilename(), req.getValue());

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPDATE_FAVORITE_SCREENSHOT;
    }
}
