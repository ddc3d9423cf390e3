/*
 * Holds a named layout element, two nullable texture buffers and a refresh schedule based on a
 * target frame rate. isDue compares a time against nextUpdate, and scheduleNext moves nextUpdate
 * one interval ahead.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class RenderCacheEntry {

    private static final FeatherAssert LOGGER = Assertions.forName("CacheEntry");

    final String name;
    final AbstractLayoutElement element;

    @Nullable TextureRegion3 frontBuffer;
    @Nullable TextureRegion3 backBuffer;

    int targetFps;
    long lastUpdate;
    long nextUpdate;

    int pendingCount;
    int skipCount;

    RenderCacheEntry(String name, AbstractLayoutElement element, int targetFps) {
        LOGGER.notNull(name, "name");
        LOGGER.notNull(element, "element");
        LOGGER.positive(targetFps, "targetFps");
        this.name = name;
        this.element = element;
        this.targetFps = targetFps;
        this.lastUpdate = 0;
        // With nextUpdate at 0, the entry is due on its first check for any non-negative time.
        this.nextUpdate = 0;
    }

    void setTargetFps(int targetFps) {
        LOGGER.positive(targetFps, "targetFps");
        this.targetFps = targetFps;
    }

    boolean isDue(long currentTime) {
        return currentTime >= nextUpdate;
    }

    void scheduleNext(long currentTime) {
        // Integer division: a targetFps of 60 gives 16, so a call at 1000 sets nextUpdate to 1016.
        // Above 1000 fps the interval is 0, so the entry is due on every check.
        long interval = 1000L / targetFps;
        this.lastUpdate = currentTime;
        this.nextUpdate = currentTime + interval;
    }
}
