package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Launches the local player with a solved velocity and tracks the launch until it ends.
 */
public final class PlayerLauncher {

    /**
     * Number of final ticks of a launch in which reaching free space ends it early.
     */
    private static final int THRESHOLD_TICKS = 4;

    /**
     * Only one launch is tracked at a time; launch replaces it.
     */
    private static Launch activeLaunch;

    private PlayerLauncher() {}

    /**
     * Starts a launch, replacing any active one. Solves the velocity from the player's position
     * towards {@code target} over {@code durationTicks} ticks and applies it.
     *
     * @param player the local player
     * @param target the launch target
     * @param durationTicks physics ticks for the launch
     * @return the applied velocity
     */
    public static class_243 launch(class_746 player, class_243 target, int durationTicks) {
        MotionProfile model = MotionProfile.fromPlayer(player);
        class_243 initialVelocity = KnockbackMotion.computeMotion(player.method_73189(), target, durationTicks, model);
        player.method_18799(initialVelocity);
        // The start is recorded in field_6012 ticks, which tick compares against to measure
        // elapsed time.
        activeLaunch = new Launch(player, player.field_6012, durationTicks, new AtomicBoolean(true));
        return initialVelocity;
    }

    public static boolean isLaunching(class_746 player) {
        Launch l = activeLaunch;
        // True only for the player that started the launch, and only while its flag is still set.
        return l != null && l.player() == player && l.active().get();
    }

    /**
     * Advances the active launch: it ends early in free space near its end, or when its duration
     * has run out.
     */
    public static void tick(class_310 client) {
        Launch l = activeLaunch;
        if (l == null) return;
        class_746 player = client.field_1724;
        // The launch is dropped if the player is gone, has changed, or method_5805 is false.
        if (player == null || player != l.player() || !player.method_5805()) {
            activeLaunch = null;
            return;
        }

        // Termination is only allowed in the last THRESHOLD_TICKS ticks.
        int elapsed = player.field_6012 - l.startTicks();
        // With durationTicks = 10, early end is allowed from elapsed = 6. With durationTicks below
        // 4, it is allowed from the first tick.
        boolean canTerminate = elapsed >= (l.durationTicks() - THRESHOLD_TICKS);

        if (canTerminate && l.active().get()) {
            // Free space is checked with method_8587 against the player's bounding box.
            boolean freeSpace = player.method_73183().method_8587(player, player.method_5829());
            if (freeSpace || elapsed >= l.durationTicks()) {
                l.active().set(false);
            }
        }

        // Natural duration end: reset and clear.
        if (elapsed >= l.durationTicks()) {
            // When the duration runs out, velocity is set to field_1353 even if the launch ended
            // early.
            player.method_18799(class_243.field_1353);
            activeLaunch = null;
            return;
        }
        // Otherwise the launch is still in progress.
        if (l.active().get()) {
            // Sent every tick while the flag is set. An early end stops it, but the record stays
            // until the duration runs out.
            player.method_24830(false);
        }
    }

    record Launch(class_746 player, int startTicks, int durationTicks, AtomicBoolean active) {}
}
