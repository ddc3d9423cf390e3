/*
 * Global atomic counter that counts only if the render graph stats flag was set at class load;
 * otherwise increment does nothing and getCount returns 0.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicLong;

public final class PerfCounter {
    private static final boolean enabled = WishFlags.isRenderGraphStats();
    private static final AtomicLong counter = new AtomicLong();

    private PerfCounter() {
    }

    public static void increment() {
        if (!enabled) return;
        counter.incrementAndGet();
    }

    public static long getCount() {
        return enabled ? counter.get() : 0;
    }

    public static boolean isActive() {
        return false;
    }
}
