package net.selvotro.feather;

import lombok.Value;
import org.jetbrains.annotations.Nullable;

/**
 * Starts profiling when a sample at or below the low threshold is followed within 10 seconds by
 * one at or above the high threshold. The player must also have been in a world long enough, and
 * the system check must pass.
 */
public final class AutoProfilingStartCondition {
    private static final int DEFAULT_DURATION_SECONDS = 10 * 60;
    private static final int DEFAULT_LOW_ENTITY_COUNT = 20;
    private static final int DEFAULT_HIGH_ENTITY_COUNT = 100;
    // Maximum time between a low entity sample and a following high one
    private static final long JOIN_WINDOW_NANOS = 10_000_000_000L;
    // Minimum mipmap option value required to start profiling
    private static final int MIN_SYSTEM_SCORE = 260;

    /**
     * The default is 600 seconds, which is 600_000_000_000 ns. The long literal keeps this product
     * from overflowing int.
     */
    private volatile long minJoinDurationNanos = DEFAULT_DURATION_SECONDS * 1_000_000_000L;
    private volatile int lowEntityThreshold = DEFAULT_LOW_ENTITY_COUNT;
    private volatile int highEntityThreshold = DEFAULT_HIGH_ENTITY_COUNT;

    /**
     * -1 means no world; evaluate returns null while this is negative.
     */
    private volatile long worldJoinNanos = -1L;
    /**
     * 0 means no pending low sample; only positive values count as pending.
     */
    private long pendingTimeNanos = 0L;
    private int lowEntityCountAtSample = 0;

    public void applyThresholds(AutoProfilingApiModels.Thresholds thresholds) {
        // Multiplying by a long literal keeps large second counts from overflowing int, e.g. 600
        // becomes 600_000_000_000.
        this.minJoinDurationNanos = thresholds.minSessionSeconds * 1_000_000_000L;
        this.lowEntityThreshold = thresholds.lowEntityMax;
        this.highEntityThreshold = thresholds.highEntityMin;
    }

    // Records the world join time and drops any pending low sample
    public void markWorldJoin() {
        this.worldJoinNanos = System.nanoTime();
        this.pendingTimeNanos = 0L;
    }

    public void clearWorldJoin() {
        this.worldJoinNanos = -1L;
    }

    /**
     * Checks whether a low entity count sample was followed closely by a high one.
     * @param nowNanos current System Time
     * @return the trigger context when profiling should start, otherwise null
     */
    @Nullable
    public TriggerContext evaluate(long nowNanos, int entityCount) {
        if (entityCount <= lowEntityThreshold) {
            // Remember the latest low sample
            this.pendingTimeNanos = nowNanos;
            this.lowEntityCountAtSample = entityCount;
            return null;
        }
        if (entityCount < highEntityThreshold) {
            // Neither low nor high: ignore
            return null;
        }

        // The window is inclusive, so a high sample exactly 10 seconds after the low one still
        // counts.
        if (pendingTimeNanos > 0 && (nowNanos - pendingTimeNanos) <= JOIN_WINDOW_NANOS) {
            // Consume the pending low sample before the checks
            pendingTimeNanos = 0L;

            long join = this.worldJoinNanos;
            if (join < 0) return null; // Not in a world

            // Debug mode bypasses duration check
            if (!ProfilingClient.isDebugMode() && (nowNanos - join) < minJoinDurationNanos) {
                return null; // User not in world long enough
            }

            // We need at least a half decent system
            if (!isSystemCapable()) {
                return null;
            }

            return new TriggerContext(
                (nowNanos - join) / 60_000_000_000L,
                lowEntityCountAtSample,
                entityCount
            );
        }
        return null;
    }

    private static boolean isSystemCapable() {
        try {
            var options = GameOptionsWrapper.getInstance();
            // Vsync fails the check whatever the frame-rate limit; otherwise the limit must be at
            // least 260, the unlimited setting.
            if (options.getVsyncOption().getValue()) return false;
            return options.getMaxFpsOption().getValue() >= MIN_SYSTEM_SCORE;
        } catch (Exception ignored) {}
        return false;
    }

    @Value
    public static class TriggerContext {
        long minutesSinceWorldJoin;
        int lowEntityCount;
        int highEntityCount;
    }
}
