/*
 * Queues notifications and draws up to MAX_VISIBLE of them, stacked upward from the bottom of the
 * window. show adds to a pending queue. Each renderNotifications call moves at most one pending
 * notification into the active list and times how long the oldest active one has been at the head.
 * Once that exceeds its duration, a tween slides the stack down, and its completion removes that
 * notification.
 */
package net.selvotro.feather;

import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.Deque;

import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class NotificationHandler {
    private static final int MAX_VISIBLE = 5;
    public static final long DEFAULT_DURATION = 2000L;
    public static final long SLIDE_DURATION = 250L;
    public static final long FADE_DURATION = 250L;

    private static final int INITIAL_CAPACITY = 5;
    private static final int RIGHT_MARGIN = 4;

    private final Provider<HudLayerRenderer> rendererProvider =
            GuiceServices.getProvider(HudLayerRenderer.class);

    /**
     * First-in, first-out queue of shown notifications that are not yet on screen.
     */
    private final Deque<Notification> pendingQueue;
    private final ArrayList<Notification> activeList;

    /**
     * Drives offsetY during a slide; onComplete is set to onSlideFinished each time a slide
     * starts.
     */
    private final Tween slideAnimation;

    private float offsetY;
    private boolean sliding;
    /**
     * -1 means the head's timer has not started. It is reset after each removal so the next head
     * gets its full duration.
     */
    private long slideStart = -1;
    private final BufferSource renderBuffer = new BufferSource();

    NotificationHandler() {
        this.pendingQueue = Queues.newArrayDeque();
        this.activeList = new ArrayList<>(MAX_VISIBLE);
        this.slideAnimation = new Tween();
    }

    public void renderNotifications() {
        long time = System.currentTimeMillis();

        // At most one promotion per frame, so notifications shown together enter on successive
        // frames.
        if (this.pendingQueue.size() != 0 && this.activeList.size() < MAX_VISIBLE) {
            Notification notification = this.pendingQueue.pollFirst();
            notification.startEntryAnimation(time);
            notification.setStartTime(time);

            this.activeList.add(notification);
        }

        if (this.activeList.size() == 0)
            return;

        RenderMatrices.pushStack();
        Notification renderedNotification = this.activeList.get(0);

        if (this.slideStart == -1) {
            this.slideStart = System.currentTimeMillis();
        }

        long elapsed = time - this.slideStart;

        // Example: with a 2000 ms duration, the slide starts on the first frame more than 2000 ms
        // after slideStart. It moves offsetY down by the head's height + 5 over SLIDE_DURATION
        // with linear easing.
        if (!this.sliding && elapsed > renderedNotification.getDuration()) {
            this.slideAnimation.reset(
                    time,
                    SLIDE_DURATION,
                    this.offsetY,
                    value -> value,
                    this.offsetY + renderedNotification.getHeight() + 5f
            );
            this.slideAnimation.onComplete = this::onSlideFinished;
            this.sliding = true;
        }

        this.offsetY = this.slideAnimation.valueAt(time, this.offsetY);

        // Outside a slide the stack stays at offset 0, ignoring any tween value.
        if (!this.sliding) {
            this.offsetY = 0;
        }

        RenderMatrices.translate(0, this.offsetY, 0);

        // x comes from the head's width and is used for every active notification. y starts at the
        // method_4502 value, and each notification moves it up by its height + 5, so the list
        // grows upward.
        int x = class_310.method_1551().method_22683().method_4486() - renderedNotification.width - RIGHT_MARGIN;
        int y = class_310.method_1551().method_22683().method_4502();

        DebugMarkers.pushGroup("NotificationsHandler.render");

        for (Notification notification : this.activeList) {
            long notificationElapsed = time - notification.getStartTime();
            y -= (notification.getHeight() + 5);
            notification.render(this.renderBuffer, x, y, time, notificationElapsed, this.rendererProvider.get());
        }

        this.renderBuffer.endAllBatches();

        DebugMarkers.popGroup();

        RenderMatrices.popStack();
    }

    public void show(Notification notification) {
        if (notification == null) {
            FeatherLog.FeatherLogger.warn("NotificationsHandler", "Notification is null");
            return;
        }

        this.pendingQueue.add(notification);
    }

    /**
     * Runs when the tween completes: it ends the slide, restarts the head timer and removes the
     * head, which has slid down by its height + 5.
     */
    private void onSlideFinished() {
        this.slideAnimation.easing = null;
        this.sliding = false;
        this.slideStart = -1;
        this.activeList.remove(0);
    }
}
