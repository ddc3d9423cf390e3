package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

@Singleton
public class NotificationManager {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("NotificationsHandler");

    private static final int MAX_VISIBLE = 5;
    public static final long DEFAULT_LIFESPAN_MS = 2000L;
    public static final long SLIDE_DURATION_MS = 250L;
    public static final long FADE_DURATION_MS = 250L;
    private static final int SPACING = 5;
    private static final int PADDING = 4;

    private final Deque<Toast> pending = new ConcurrentLinkedDeque<>();
    private final ArrayList<Toast> visible = new ArrayList<>(MAX_VISIBLE);

    /**
     * Drives the slide of the whole stack once the oldest toast's lifespan has passed.
     */
    private final Tween slide = new Tween();
    private float slideOffset;
    private boolean animating;

    // when the oldest visible notification started counting, -1 if not yet
    private long firstShownAt = -1L;

    NotificationManager() {
        Events3.guiEnd.register((Events3.Listener) this::render);
    }

    public void render(final ComponentHolder2 componentHolder) {
        final long time = System.currentTimeMillis();
        final GuiContext drawContext = componentHolder.get(GuiContext.class);
        if (drawContext == null) return;

        // Hand pending toasts to the native notification service; failed ones stay queued for the HUD.
        flushNativeToasts();

        // At most one toast is promoted per frame. After a native failure the failed toast is
        // still first in pending, so it is the one moved to the HUD.
        if (!pending.isEmpty() && this.visible.size() < MAX_VISIBLE) {
            Toast toBeVisible = pending.pollFirst();
            toBeVisible.startAnimation(time);
            toBeVisible.setCreationTime(time);

            this.visible.add(toBeVisible);
        }

        if (visible.size() == 0) return;

        drawContext.getMatrixStack().pushMatrix();
        final Toast firstToast = this.visible.get(0);

        // The oldest toast's lifespan counts from when it became the oldest visible one, not from
        // its creation. onSlideFinished resets this for the next one.
        if (firstShownAt == -1L) {
            firstShownAt = System.currentTimeMillis();
        }

        final long activeTime = time - firstShownAt;

        if (!animating && activeTime > firstToast.getLifespan()) {
            // The whole stack slides down linearly by the oldest toast's height plus SPACING.
            // Height 20 slides to offset 25; removing that toast then drops the rest by the same
            // 25, so snapping back to 0 leaves them in place.
            this.slide.reset(time, SLIDE_DURATION_MS, this.slideOffset, t -> t,
                    this.slideOffset + firstToast.getHeight() + SPACING);
            this.slide.onComplete = this::onSlideFinished;

            this.animating = true;
        }

        this.slideOffset = this.slide.valueAt(time, this.slideOffset);
        // Outside a slide the offset is forced to 0, including right after onSlideFinished clears
        // animating.
        if (!this.animating) this.slideOffset = 0F;

        drawContext.getMatrixStack().translate(0F, this.slideOffset);

        // Every toast shares the left edge computed from the first toast's width.
        int x = class_310.method_1551().method_22683().method_4486() - firstToast.width - PADDING;
        int y = class_310.method_1551().method_22683().method_4502();

        GlDebugMarkers.pushGroup("NotificationsHandler.render");
        for (final Toast toast : this.visible) {
            final long toastTime = time - toast.getCreationTime();

            // Stack grows upwards
            y -= toast.getHeight() + SPACING;
            toast.render(drawContext, x, y, time, toastTime);
        }
        GlDebugMarkers.popGroup("NotificationsHandler.render");

        drawContext.getMatrixStack().popMatrix();
    }

    /**
     * Hands pending toasts to the native notification service. If a call fails, that toast and the rest
     * stay queued and are drawn in the HUD instead.
     */
    private void flushNativeToasts() {
        Toast native_;
        // Every pending toast is offered to the native service each frame and removed on success.
        // The HUD therefore draws only toasts left behind by a failure.
        while ((native_ = pending.peekFirst()) != null) {
            try {
                // The native service now owns delivery; drop it from the in-app pipeline so it isn't drawn too.
                GuiceServices.getInstance(FlowNotifications.class).show(toNativeToast(native_));
            } catch (RuntimeException e) {
                LOGGER.error("Native toast failed, drawing the HUD notification instead", e);
                return;
            }
            pending.pollFirst();
        }
    }

    /**
     * Maps an in-app {@link Toast} onto the native notification abstraction. Kind is inferred from the color only
     * when the toast doesn't carry one explicitly; the in-app default lifespan (2s) is mapped to 5s, while other
     * lifespans pass through.
     */
    static FlowNotifications.Toast toNativeToast(Toast toast) {
        FlowNotifications.Kind kind = toast.getKind();
        if (kind == null) {
            Color c = toast.getColor();
            if (FlowNotifications.SUCCESS_COLOR.equals(c)) {
                kind = FlowNotifications.Kind.SUCCESS;
            } else if (FlowNotifications.FAIL_COLOR.equals(c)) {
                kind = FlowNotifications.Kind.FAIL;
            } else {
                kind = FlowNotifications.Kind.REGULAR;
            }
        }
        long lifespan = toast.getLifespan();
        if (lifespan == DEFAULT_LIFESPAN_MS) {
            // The 2000 ms default becomes 5000 ms; e.g. 3000 ms passes through unchanged.
            lifespan = 5000L;
        }
        return new FlowNotifications.Toast(kind, toast.getTitle(), toast.getMessage().getString(),
                null, null, lifespan);
    }

    /**
     * Pushes the {@link Toast} to the queue; a null toast is logged and ignored.
     *
     * @param toast notification that should be queued and displayed.
     */
    public void enqueue(Toast toast) {
        // The deque rejects null elements, so without this check add would throw.
        if (toast == null) {
            LOGGER.error("Notification is null");
            return;
        }

        // pending is concurrent, so enqueue may run off the render thread. visible is touched only
        // by render and the slide callback.
        pending.add(toast);
    }

    /**
     * Called by the tween once the oldest notification has slid away: drops it and resets the slide.
     */
    private void onSlideFinished() {
        this.slide.easing = null;
        this.animating = false;
        firstShownAt = -1L;

        visible.remove(0);
    }
}
