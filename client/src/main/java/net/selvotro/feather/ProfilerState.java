package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Profiler-state queries and the lazily-created per-channel profiler
 * listeners. Backed by {@link DisableFlags}.
 */
public class ProfilerState {

    /**
     * Returns true when any profiling channel is currently toggled on.
     *
     * @return true if profiling is enabled
     */
    public static boolean isEnabled() {
        // Profiling counts as enabled only when the API reports it enabled and at least one
        // channel bit is set.
        return DisableFlags.isEnabled() && DisableFlags.performanceProfiling != 0;
    }

    /**
     * Returns true when profiling is entirely off.
     *
     * @return true if all profiling is disabled
     */
    public static boolean isDisabled() {
        return !isEnabled();
    }

    /**
     * Increments the counter and marks a frame; on the first call records
     * the current thread as the render thread.
     */
    public static void begin() {
        // Only the API flag is checked here, so frames are marked even when the channel mask is 0.
        if (DisableFlags.isEnabled()) {
            // getAndIncrement returns 0 for exactly one caller, so the render thread is recorded
            // once, even if threads race.
            if (Holder.counter.getAndIncrement() == 0) {
                DisableFlags.setRenderThread(Thread.currentThread());
            }
            DisableFlags.markFrame();
        }
    }

    public static long getCounter() {
        return Holder.counter.get();
    }

    public static ProgressListener getFeatherDynamic() {
        return Holder.featherDynamic.get();
    }

    public static ProgressListener getMinecraftDynamic() {
        return Holder.minecraftDynamic.get();
    }

    /**
     * Holds the counter and the lazily created listeners.
     */
    static class Holder {

        private Holder() {}

        protected static final AtomicLong counter = new AtomicLong();
        protected static final Lazy<ProgressListener> featherDynamic = Lazy.of(Holder::createFeatherDynamic);
        protected static final Lazy<ProgressListener> minecraftDynamic = Lazy.of(Holder::createMinecraftDynamic);

        private static ProgressListener createFeatherDynamic() {
            // Bit 0x4 selects this listener. The flags are read when the listener is created, so a
            // later change does not swap the listener.
            boolean isFeatherDynamicEnabled = (DisableFlags.performanceProfiling & 0x4) != 0;
            if (isFeatherDynamicEnabled && ProfilerState.isEnabled()) {
                return new ZoneProfilerBridge();
            }
            return new NoopZoneListener();
        }

        private static ProgressListener createMinecraftDynamic() {
            // Bit 0x8 selects this listener. It is checked independently of 0x4, so both listeners
            // may be live at once.
            boolean isMinecraftDynamicEnabled = (DisableFlags.performanceProfiling & 0x8) != 0;
            if (isMinecraftDynamicEnabled && ProfilerState.isEnabled()) {
                return new ZoneProfilerBridge();
            }
            return new NoopZoneListener();
        }
    }
}
