package net.selvotro.feather;

import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.Deque;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

/**
 * Queues toasts and shows at most MAX_QUEUED (5) at once, stacked upward from the bottom of the
 * window. The oldest toast slides the stack down once its display time has passed.
 */
@Singleton
public class NotificationsHandler {
    private static final Logger logger = DevLog.getLogger("NotificationsHandler");

    private static final int MAX_VISIBLE = 5;
    public static final long DISPLAY_DURATION_MS = 2000L;
    public static final long SLIDE_IN_MS = 250;
    public static final long SLIDE_OUT_MS = 250;
    private static final int MAX_QUEUED = 5;
    private static final int SPACING = 4;

    private final Deque<Toast> pending;
    private final ArrayList<Toast> active;
    private final Tween slideAnimation;
    private float offset;
    private boolean animating;
    private long startTime = -1;

    NotificationsHandler() {
        this.pending = Queues.newArrayDeque();
        this.active = new ArrayList<>(MAX_QUEUED);
        this.slideAnimation = new Tween();

        RenderEvents.RENDER.register(this::renderNotifications);
    }

    public void renderNotifications(RenderStageContext context) {
        long currentTime = System.currentTimeMillis();
        HudRenderState renderState = context.get(HudRenderState.class);
        if (renderState == null) return;

        // At most one pending toast is promoted per render call, so a burst of toasts appears one
        // per frame.
        if (this.pending.size() != 0 && this.active.size() < MAX_QUEUED) {
            Toast first = this.pending.pollFirst();
            first.startAnimation(currentTime);
            first.setCreationTime(currentTime);
            this.active.add(first);
        }

        if (this.active.size() == 0) return;

        renderState.getRenderSource().push();

        Toast activeNotification = this.active.get(0);

        // A startTime of -1 means the current oldest toast has not started its countdown yet.
        // onSlideComplete resets it so the next oldest toast starts a fresh countdown.
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        }

        long timeElapsed = currentTime - this.startTime;

        // Once the oldest notification has been shown long enough, slide everything down by its height
        if (!this.animating && timeElapsed > activeNotification.getLifespan()) {
            // Linear slide by the toast's height plus 5. Example: offset 0 and height 30 animate
            // to 35 over 250 ms.
            this.slideAnimation.reset(currentTime, SLIDE_IN_MS, this.offset, v -> v, this.offset + activeNotification.getHeight() + 5.0F);
            this.slideAnimation.onComplete = this::onSlideComplete;
            this.animating = true;
        }

        this.offset = this.slideAnimation.valueAt(currentTime, this.offset);
        // While no slide is running, the offset stays at 0 so the stack rests in place.
        if (!this.animating) this.offset = 0;

        // RENDERING
        renderState.getRenderSource().translate(0, offset);

        // Every toast in the stack uses the oldest toast's width for x, minus the SPACING margin.
        int x = class_310.method_1551().method_22683().method_4486() - activeNotification.getWidth() - SPACING;
        int y = class_310.method_1551().method_22683().method_4502();

        Profiler.pushGroup("NotificationsHandler.render");
        for (Toast toast : this.active) {
            long toastTimeDelayed = currentTime - toast.getCreationTime();
            // Each toast takes its height plus 5 above the previous one. Example: y 480 and
            // heights of 30 give 445, then 410.
            y -= toast.getHeight() + SPACING + 1;
            toast.render(renderState, x, y, currentTime, toastTimeDelayed);
        }
        Profiler.popGroup("NotificationsHandler.render");

        renderState.getRenderSource().pop();
    }

    /**
     * Null toasts are logged and dropped. The pending queue has no bound.
     */
    public void enqueue(Toast toast) {
        if (toast == null) {
            logger.error("Notification is null");
            return;
        }
        this.pending.add(toast);
    }

    /**
     * The oldest toast is removed only after its slide ends. The animation state is cleared first
     * so the next frame can start a new countdown.
     */
    private void onSlideComplete() {
        this.slideAnimation.activeAnimation = null;
        this.animating = false;
        this.startTime = -1;
        this.active.remove(0);
    }
}
