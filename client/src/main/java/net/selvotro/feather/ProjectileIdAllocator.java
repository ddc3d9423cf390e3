/*
 * Hands out projectile IDs in ascending order from a configured range with both bounds inclusive;
 * all state is static and each method synchronizes on the class.
 */
package net.selvotro.feather;

import java.util.OptionalInt;

public final class ProjectileIdAllocator {

    private static ProjectileIdRange range;
    private static int nextId;

    private ProjectileIdAllocator() {
    }

    public static synchronized void configure(ProjectileIdRange range) {
        if (range == null) throw new NullPointerException("range");
        ProjectileIdAllocator.range = range;
        // Reconfiguring restarts at minId, so earlier IDs can be issued again.
        nextId = range.minId();
    }

    public static synchronized OptionalInt tryAllocate() {
        // Empty before configure, after clear or once exhausted: min 10 and max 12 yield 10, 11,
        // 12, then empty.
        if (range == null || nextId > range.maxId()) return OptionalInt.empty();
        return OptionalInt.of(nextId++);
    }

    public static synchronized int allocate() {
        return tryAllocate().orElseThrow(() ->
                new IllegalStateException("No server-reserved projectile ID is available"));
    }

    public static synchronized boolean isAvailable() {
        return range != null && nextId <= range.maxId();
    }

    public static synchronized ProjectileIdRange getRange() {
        return range;
    }

    public static synchronized void clear() {
        range = null;
        nextId = 0;
    }
}
