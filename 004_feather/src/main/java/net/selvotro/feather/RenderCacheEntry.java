package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Holds state and timing data for a single cached HUD element that is
 * re-rendered at its own target framerate.
 */
public class RenderCacheEntry {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("CacheEntry");

    /**
     * The name of this entry.
     */
    final String name;

    /**
     * The element that provides content for this cache entry.
     */
    final HudElement element;

    /**
     * The most recently rendered frame for this element, if any.
     */
    @Nullable
    AtlasRegion frame;

    /**
     * Desired rendering rate for this entry in frames per second.
     */
    int targetFps;

    /**
     * Timestamp (in milliseconds) of the last scheduled render.
     */
    long lastRenderTime;

    /**
     * Timestamp (in milliseconds) when this entry should next be re-rendered.
     */
    long nextRenderTime;

    int cachedWidth;

    int cachedHeight;

    /**
     * Creates a new cache entry for a given HUD element.
     *
     * @param name      entry name
     * @param element   element providing render content
     * @param targetFps desired framerate for re-rendering (frames per second)
     */
    RenderCacheEntry(String name, HudElement element, int targetFps) {
        // Name and element must be non-null, and the target rate must be positive.
        this.LOGGER.checkNotNull(name, "name"); this.name = name;
        this.LOGGER.checkNotNull(element, "element"); this.element = element;
        this.LOGGER.checkPositive(targetFps, "targetFps"); this.targetFps = targetFps;

        // Zero timestamps make the entry due at the first check for any non-negative time.
        this.lastRenderTime = 0;
        this.nextRenderTime = 0;
    }

    /**
     * Updates the entry's target framerate while retaining existing render timestamps.
     */
    void setTargetFps(int fps) { this.LOGGER.checkPositive(fps, "targetFps"); this.targetFps = fps; }

    /**
     * Determines whether this cache entry is due for re-rendering at the given timestamp.
     *
     * @param now current time in milliseconds
     * @return {@code true} if re-rendering is due
     */
    boolean isDue(long now) { return now >= nextRenderTime; }

    /**
     * Recalculates timestamps for the next scheduled render.
     *
     * @param now current time in milliseconds
     */
    void scheduleNext(long now) {
        // Integer division: 60 fps gives 16 ms, a little faster than 60. Above 1000 fps the
        // interval is 0 and the entry is due on every check.
        long interval = 1000L / targetFps;
        this.lastRenderTime = now;
        this.nextRenderTime = now + interval;
    }
}
