/*
 * Tracks when flow screens fail to composite, and drives a fallback and a later retry through one
 * shared static FocusTracker. onFlowNotComposited arms the tracker, logs graphics details and
 * reports once to Sentry. The next checkScreenRetry tears down routed and retained flow screens
 * once. Later calls retry when the current screen is exactly class_442 and the tracker is ready.
 * tryRecover and retryFlowScreens disarm the tracker, and onFlowCompositedAgain logs when the
 * tracker has a reset to consume.
 */
package net.selvotro.feather;

import feather.lib.sentry.SentryLevel;

import java.util.Collections;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;

public final class FlowCompositeFallback {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FlowCompositeFallback");

    private static final FocusTracker compositeDetector = new FocusTracker();

    /**
     * Set when the tracker is armed and cleared by the next checkScreenRetry, so the teardown runs
     * once per failure.
     */
    private static boolean fallbackActive;

    /**
     * Never cleared, so at most one Sentry event is sent for the life of the class, even across
     * repeated arm and disarm cycles.
     */
    private static boolean reportedToSentry;

    private FlowCompositeFallback() {}

    public static boolean isComposited() {
        return compositeDetector.isArmed();
    }

    static boolean hasReportedToSentry() {
        return reportedToSentry;
    }

    /**
     * Returns true when the tracker is not armed, or after disarming it. Returns false while it is
     * armed but not yet ready for the current time and focus.
     */
    public static boolean tryRecover() {
        if (!compositeDetector.isArmed()) {
            return true;
        }
        if (!compositeDetector.isReady(Platform2.millis(), isWindowFocused())) {
            return false;
        }
        retryFlowScreens();
        return true;
    }

    static void onFlowNotComposited(String detail, long nowMillis, boolean windowFocused) {
        // While the tracker is armed, further failures are ignored, so the warning and the
        // fallback flag come once per armed period.
        if (compositeDetector.isArmed()) {
            return;
        }

        boolean permanent = compositeDetector.arm(nowMillis, windowFocused);

        fallbackActive = true;
        String vendor = GraphicsInfo.getVendor();
        String renderer = GraphicsInfo.getRenderer();
        logger.warn("Flow screen not composited ({}, window {}) on {} / {} / {}: native screens use the vanilla and Wish paths {}", detail, windowFocused ? "focused" : "unfocused", vendor, renderer, GraphicsInfo.getVersion(), permanent ? "this session (" + compositeDetector.getFocusCount() + " focused tries failed in a row)" : "until flow screens are tried again in 30 s");

        if (reportedToSentry) {
            return;
        }
        reportedToSentry = true;
        SentryReporter.captureThrowable(new IllegalStateException("Flow screen not composited: " + detail), scope -> {
            scope.setLevel(SentryLevel.WARNING);
            scope.setTag("context", "flow-composite-missing");
            scope.setTag("gl_vendor", vendor);
            scope.setTag("gl_renderer", renderer);
            scope.setTag("window_focused", String.valueOf(windowFocused));
            scope.setFingerprint(Collections.singletonList("flow-composite-missing"));
        });
    }

    static void onFlowCompositedAgain() {
        if (compositeDetector.consumeReset()) {
            logger.info("Flow screen composited again: native screens use flow again");
        }
    }

    static void checkScreenRetry() {
        if (fallbackActive) {
            fallbackActive = false;
            GuiceServices.getInstance(WishScreenRouter.class).closeRouted();
            if (MinecraftHelper.getCurrentScreen() instanceof FlowScreen) {
                MinecraftHelper.openScreen((class_437) null);
            }
            GuiceServices.getInstance(RetainedFlowSceneManager.class).closeAll("flow screen not composited");
        } else {
            class_437 screen = MinecraftHelper.getCurrentScreen();
            // The match is on the exact class, so subclasses of class_442 never trigger a retry.
            if (screen == null || screen.getClass() != class_442.class) {
                return;
            }
            if (!compositeDetector.isReady(Platform2.millis(), isWindowFocused())) {
                return;
            }
            retryFlowScreens();
            // A fresh instance replaces the current screen once the tracker has been disarmed.
            MinecraftHelper.openScreen(new class_442());
        }
    }

    private static void retryFlowScreens() {
        compositeDetector.disarm();
        logger.info("Trying flow screens again ({} of {} focused tries failed in a row)", compositeDetector.getFocusCount(), 3);
    }

    private static boolean isWindowFocused() {
        return class_310.method_1551().method_1569();
    }
}
