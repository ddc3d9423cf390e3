/*
 * Answers a list-screenshots request by scheduling, on the TickClock, a read of the screenshot
 * store and passing the result to the success consumer as a ScreenshotsMessage. getType ties the
 * handler to LIST_SCREENSHOTS.
 */
package net.selvotro.feather;

import java.util.Set;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ScreenshotListHandler implements EventHandler<ListScreenshotsRequest, ScreenshotsMessage, ErrorResponse> {

    private final Screenshots screenshotStore;

    private final TickClock executor;

    @Inject
    ScreenshotListHandler(Screenshots screenshots, TickClock tickClock) {
        this.screenshotStore = screenshots;
        this.executor = tickClock;
    }

    @Override
    public void handle(ListScreenshotsRequest request,
                       Consumer<ScreenshotsMessage> consumer,
                       Consumer<ErrorResponse> consumer1) {
        // The store is read when the scheduled task runs, not when handle is called, so the reply
        // reflects that later moment.
        this.executor.schedule(() -> {
            Set screenshots = this.screenshotStore.all();
            consumer.accept(new ScreenshotsMessage(screenshots));
        });
    }

    @Override
    public ActionType getType() {
        return ActionType.LIST_SCREENSHOTS;
    }
}
