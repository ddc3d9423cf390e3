/*
 * Answers LIST_SCREENSHOTS messages by listing screenshots through the scheduler's runInBackground
 * and replying with a ScreenshotsAction.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ScreenshotListHandler
        implements MessageHandler<ListScreenshotsAction, ScreenshotsAction, CallbackMessage> {

    private final ScreenshotManager screenshotViewer;
    private final TaskScheduler scheduler;

    @Inject
    ScreenshotListHandler(
            ScreenshotManager screenshotViewer,
            TaskScheduler featherScheduler
    ) {
        this.screenshotViewer = screenshotViewer;
        this.scheduler = featherScheduler;
    }

    @Override
    public void handle(
            ListScreenshotsAction message,
            Consumer<ScreenshotsAction> success,
            Consumer<CallbackMessage> error
    ) throws Exception {

        // handle returns as soon as the task is queued; success is invoked later from the task, so
        // an exception from listScreenshots surfaces there rather than from handle.
        this.scheduler.runInBackground(() -> {
            var screenshots = this.screenshotViewer.listScreenshots();

            success.accept(new ScreenshotsAction(screenshots));
        });

    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LIST_SCREENSHOTS;
    }

}
