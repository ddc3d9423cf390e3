package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a screen across a screen replacement instead of tearing it down
 * right away. A held screen is either suspended ({@link #retain}) or
 * closed ({@link #release}) once the hold ends.
 *
 * A frame hook, registered once, watches the current screen and ends the
 * hold as soon as it is no longer a transitioning {@link FlowScreen}. As a
 * safety measure, a hold is also ended once it has lasted longer than one
 * second.
 */
final class ScreenHoldTracker {

    static final long NANOS_PER_SECOND = 1_000_000_000L;

    /** The screen currently held, or {@code null}; cleared via {@link #stop()}. */
    @Nullable
    private static RoutedScreen heldScreen = null;

    /** {@code true} to suspend the held screen when the hold ends, {@code false} to close it */
    private static boolean keepOpen = false;

    /**
     * When the current {@link #heldScreen} was engaged (set by
     * {@link #start}), so {@link #checkScreen()} can force-end a hold
     * that lasts longer than {@link #NANOS_PER_SECOND}
     */
    private static long holdStartNanos = 0;

    /** Whether {@link #checkScreen()} has been registered as a frame hook */
    private static boolean callbackRegistered = false;

    private ScreenHoldTracker() {}

    /** Holds {@code closing} and closes it when the hold ends; closes it
     *  right away if it can't be held. */
    static void release(RoutedScreen closing) {
        if (!start(closing, false)) closing.close();
    }

    /** Holds {@code route} and suspends it when the hold ends.
     *  Returns whether the hold was engaged. */
    static boolean retain(RoutedScreen route) {
        return start(route, true);
    }

    private static boolean start(RoutedScreen screen, boolean keep) {
        // Ends any earlier hold first, so that screen is suspended or closed under its own
        // keepOpen before keepOpen is overwritten below.
        stop();
        // No hold is possible without a render target or a FlowRenderFeature instance; release
        // then closes the screen at once.
        FlowRenderFeature feature = (screen.getRenderTarget() == null) ? null : FlowRenderFeature.getInstance();
        if (feature == null) return false;
        // The frame hook is added once and stays registered; it does nothing while no screen is
        // held.
        if (!callbackRegistered) {
            callbackRegistered = true;
            feature.addFrameHook(ScreenHoldTracker::checkScreen);
        }
        screen.reinitialize();
        heldScreen = screen;
        keepOpen = keep;
        holdStartNanos = System.nanoTime();
        return true;
    }

    /** Clears {@link #heldScreen} if it is {@code route} */
    static void clearIfHeld(RoutedScreen route) {
        // Drops the reference without suspending or closing the screen.
        if (heldScreen == route) heldScreen = null;
    }

    private static void checkScreen() {
        if (heldScreen == null) return;

        class_437 currentScreen = MinecraftHelper.getCurrentScreen();
        var currentlySwitching = currentScreen instanceof FlowScreen f
            && f.isTransitioning();

        // Check if we're in-transition, otherwise drop.
        if (currentlySwitching
            // Give up on holds that last longer than a second.
            && (System.nanoTime() - holdStartNanos <= NANOS_PER_SECOND)) return;

        // We have no match.
        stop();
    }

    /** Ends the current hold, if any, suspending or closing the held screen. */
    static void stop() {
        RoutedScreen root = heldScreen;
        // Cleared before suspend or close, so any call back into this class during them sees no
        // held screen.
        heldScreen = null;
        if (root == null) return;
        if (keepOpen) root.suspend();
        else root.close();
    }
}
