/*
 * Marks or unmarks a screenshot as favorite through ScreenshotManager and always replies success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateFavoriteScreenshotHandler implements MessageHandler<ScreenshotFavoritePayload, CallbackMessage2, CallbackMessage> {
    private final ScreenshotManager screenshotService;

    @Inject
    UpdateFavoriteScreenshotHandler(ScreenshotManager screenshotService) {
        this.screenshotService = screenshotService;
    }

    @Override
    public void handle(ScreenshotFavoritePayload req, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> callback1) {

        // The request's value is passed as it is, so the same call both sets and clears the
        // favorite.
        screenshotService.setFavorite(req.getFilename(), req.getValue());

        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_FAVORITE_SCREENSHOT;
    }
}
