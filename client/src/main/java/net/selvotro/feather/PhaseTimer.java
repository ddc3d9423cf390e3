/*
 * Measures render phase durations with System.nanoTime: startPhase stores a start time, endPhase
 * records elapsed nanos in the write map, and once per frame swapBuffers publishes them to the
 * read map that all query methods scan.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks per-phase render timing across frames.
 * Durations are written into one map and read from the other;
 * {@link #swapBuffers()} exchanges them.
 */
public final class PhaseTimer {
    private final Object2LongOpenHashMap<RenderPhase> startNanos = new Object2LongOpenHashMap<>();
    private Object2LongOpenHashMap<RenderPhase> writeDurations = new Object2LongOpenHashMap<>();
    private Object2LongOpenHashMap<RenderPhase> readDurations = new Object2LongOpenHashMap<>();

    public void swapBuffers() {
        Object2LongOpenHashMap<RenderPhase> tmp = readDurations;
        readDurations = writeDurations;
        writeDurations = tmp;
        // The old read map is cleared and reused for writing, so a map returned earlier by
        // getDurations is emptied on the next swap.
        writeDurations.clear();
        // Start times are dropped too, so a phase started before a swap and ended after it records
        // nothing.
        startNanos.clear();
    }

    public void startPhase(RenderPhase phase) {
        startNanos.put(phase, System.nanoTime());
    }

    public void endPhase(RenderPhase phase) {
        // A phase with no start time gives getLong's default of 0, and the check below then skips
        // it instead of storing a bogus duration.
        long start = startNanos.getLong(phase);
        if (start != 0L) {
            writeDurations.put(phase, System.nanoTime() - start);
        }
    }

    /**
     * Returns the live read map, not a copy; it only stays valid until the next swapBuffers.
     */
    public Object2LongOpenHashMap<RenderPhase> getDurations() {
        return readDurations;
    }

    /**
     * Sum all GUI phase durations in the read buffer.
     */
    public long getGuiDuration() {
        long sum = 0;
        for (var entry : readDurations.object2LongEntrySet()) {
            if (entry.getKey().isGuiPhase()) {
                sum += entry.getLongValue();
            }
        }
        return sum;
    }

    /**
     * Return the individual phase with the highest duration in the read buffer.
     */
    @Nullable
    public RenderPhase getSlowestPhase() {
        // Starting at 0 means an empty read map, or one holding only zero durations, returns null;
        // on ties the first entry met wins.
        RenderPhase slowest = null;
        long maxDuration = 0;
        for (var entry : readDurations.object2LongEntrySet()) {
            if (entry.getLongValue() > maxDuration) {
                maxDuration = entry.getLongValue();
                slowest = entry.getKey();
            }
        }
        return slowest;
    }

    public long getMaxDuration() {
        long max = 0;
        for (long duration : readDurations.values()) {
            if (duration > max) {
                max = duration;
            }
        }
        return max;
    }
}
