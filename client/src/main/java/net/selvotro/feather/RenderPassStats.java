package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-pass geometry/draw-call counters plus the barrier-type counts.
 *
 * <p>Counters accumulate between flushes; a flush publishes them into volatile snapshots and
 * resets them.
 */
public final class RenderPassStats {

    /** Read once from {@link WishFlags}; every method is a single branch when off. */
    private static final boolean ENABLED = WishFlags.isRenderGraphStats();

    /** Totals published at the last flush. */
    public static volatile int snapshotGeometry;

    public static volatile int snapshotBatches;

    public static volatile int snapshotFullBarriers;

    public static volatile int snapshotDrawCalls;

    public static volatile int snapshotDispatches;

    /**
     * Per-pass stats row
     */
    public static final class PassStatsRow {

        public final String pass;

        public final int geometry;

        public final int batches;

        public final int fullBarriers;

        public final int drawCalls;

        public final int dispatches;

        /**
         * "TYPE=n  TYPE=n"
         */
        public final String barrierTypes;

        PassStatsRow(String pass, int geometryIn, int batches, int fullBarriers, int drawCalls,
                     int dispatches, String barrierTypes) {
            this.pass = pass;

            this.geometry = geometryIn;

            this.batches = batches;

            this.fullBarriers = fullBarriers;

            this.drawCalls = drawCalls;

            this.dispatches = dispatches;

            this.barrierTypes = barrierTypes;
        }
    }

    /**
     * Per-pass rows, replaced at flush
     */
    public static volatile List<PassStatsRow> rows = Collections.emptyList();

    /**
     * The pass label survives a flush. Draws after a flush count toward the last label set.
     */
    private static String currentPass = "untagged";

    // global accumulators, reset at flush
    private static int geometryTotal;

    private static int batchTotal;

    private static int fullBarrierTotal;

    private static int drawCallTotal;

    private static int dispatchTotal;

    /**
     * pass to accumulator, cleared at flush
     */
    private static final Object2ObjectLinkedOpenHashMap<String, PassAccumulator> passes =
            new Object2ObjectLinkedOpenHashMap<>();

    static final class PassAccumulator {

        int geometry;

        int batches;

        int fullBarriers;

        int drawCalls;

        int dispatches;

        /**
         * barrier type to count
         */
        final Object2IntLinkedOpenHashMap<String> barrierTypeCounts = new Object2IntLinkedOpenHashMap<>();
    }

    private RenderPassStats() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    /**
     * Set the current pass label.
     */
    public static void setCurrentPass(String pass) {
        if (!ENABLED) {
            return;
        }
        currentPass = pass;
    }

    /**
     * Add one dispatch's geometry, batch, barrier and draw-call counts to the totals and the current pass.
     */
    public static void recordDraw(int geometryIn, int batches, int fullBarriers, int drawCalls) {
        if (!ENABLED) {
            return;
        }

        geometryTotal += geometryIn;

        batchTotal += batches;

        fullBarrierTotal += fullBarriers;

        drawCallTotal += drawCalls;

        // This counts recordDraw calls, not the drawCalls argument.
        dispatchTotal++;

        // computeIfAbsent so unseen passes allocate an accumulator
        PassAccumulator acc = passes.computeIfAbsent(currentPass, k -> new PassAccumulator());

        acc.geometry += geometryIn;

        acc.batches += batches;

        acc.fullBarriers += fullBarriers;

        acc.drawCalls += drawCalls;

        acc.dispatches++;
    }

    /**
     * Count one emitted barrier of the given type for the current pass.
     */
    public static void recordBarrierType(String type) {
        if (!ENABLED) {
            return;
        }

        // A type not seen before starts at fastutil's default of 0, so its first count becomes 1.
        passes.computeIfAbsent(currentPass, k -> new PassAccumulator()).barrierTypeCounts.addTo(type, 1);
    }

    /**
     * Publish this frame's accumulators to the volatile snapshots and rows, then reset.
     */
    public static void flushStats() {
        if (!ENABLED) {
            return;
        }

        // Each snapshot field is written separately, so a reader may see totals from two different
        // flushes mixed together.
        snapshotGeometry = geometryTotal;

        snapshotBatches = batchTotal;

        snapshotFullBarriers = fullBarrierTotal;

        snapshotDrawCalls = drawCallTotal;

        snapshotDispatches = dispatchTotal;

        // build into a fresh list and publish it with a single reference swap
        List<PassStatsRow> newRows = new ArrayList<>(passes.size());

        var iterator = passes.object2ObjectEntrySet().iterator();

        while (iterator.hasNext()) {
            Object2ObjectMap.Entry<String, PassAccumulator> e = iterator.next();

            PassAccumulator acc = e.getValue();

            // TYPE=n  TYPE=n
            StringBuilder sb = new StringBuilder();

            var iterator1 = acc.barrierTypeCounts.object2IntEntrySet().iterator();

            while (iterator1.hasNext()) {
                Object2IntMap.Entry<String> t = iterator1.next();

                // Each entry is followed by two spaces. For example, A=2 then B=1 gives "A=2  B=1
                // ". A pass with no barriers gets an empty string.
                sb.append(t.getKey()).append('=').append(t.getIntValue()).append("  ");
            }

            newRows.add(new PassStatsRow(
                    e.getKey(),
                    acc.geometry,
                    acc.batches,
                    acc.fullBarriers,
                    acc.drawCalls,
                    acc.dispatches,
                    sb.toString()));
        }

        // Rows copy only ints and strings, so clearing passes below doesn't change the published
        // list.
        rows = newRows;

        geometryTotal = 0;

        batchTotal = 0;

        fullBarrierTotal = 0;

        drawCallTotal = 0;

        dispatchTotal = 0;

        // Linked maps keep passes in first-seen order. Clearing them restarts that order for every
        // flush.
        passes.clear();
    }
}
