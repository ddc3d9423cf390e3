/*
 * Lists screenshots on a background task and replies with the resulting set; handle returns before
 * the listing runs.
 */
package net.selvotro.feather;

import java.util.Set;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ListScreenshotsHandler implements MessageHandler<ListScreenshotsAction, ScreenshotsAction, CallbackMessage> {
    private final ScreenshotManager screenshotService;
    private final TaskScheduler taskRunner;

    @Inject
    ListScreenshotsHandler(ScreenshotManager screenshotService,
                           TaskScheduler taskRunner) {
        this.screenshotService = screenshotService;
        this.taskRunner = taskRunner;
    }

    @Override
    public void handle(ListScreenshotsAction req, Consumer<ScreenshotsAction> callback,
                       Consumer<CallbackMessage> callback1) {
        // The listing runs inside the task handed to TaskScheduler, so callback is invoked from
        // within that task, not from handle.
        taskRunner.runInBackground(() -> {
            Set<ScreenshotManager.ScreenshotEntry> screenshots = screenshotService.listScreenshots();
            // callback1 is not used here; the reply carries the set exactly as listScreenshots
            // returns it.
            callback.accept(new ScreenshotsAction(screenshots));
        });
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LIST_SCREENSHOTS;
    }
}
