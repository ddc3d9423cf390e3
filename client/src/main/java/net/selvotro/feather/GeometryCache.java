package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Lightweight memoized map for the geometry pipeline.
 *
 * Caches the per-frame derived state (z-values, batch keys,
 * bounds snapshots, sort order, batching stats).
 *
 * Keyed by a string. Each resolve recomputes the z-values, batch keys and bounds
 * and compares them bitwise against the snapshot stored under that key.
 */
public final class GeometryCache {

    /**
     * When a new key arrives and 32 snapshots are already stored, the whole map is cleared rather
     * than one entry evicted, so every other key misses on its next resolve.
     */
    private static final int MAX_ENTRIES = 32;
    private final Map<String, Snapshot> entries = new HashMap<>();

    // Shared bounds scratch buffer (reused for every element)
    private final float[] scratch = new float[4];

    /**
     * Results of the latest update. Only the first count entries (count * 4 for bounds) are
     * meaningful, because the arrays are only ever grown and may be longer.
     */
    int count;
    float[] zValues = new float[0];
    long[] keys = new long[0];
    float[] bounds = new float[0];

    /**
     * Resolve or create the snapshot for one group.
     * The cache recomputes values; the snapshot decides whether they match.
     */
    public Snapshot resolve(String key, List<IGeometryData> input, GeometryZFunction zFunc) {
        // Must run before the lookup so that matches compares the snapshot against values computed
        // from this input.
        update(input, zFunc);
        Snapshot entry = entries.get(key);
        if (entry == null) {
            if (entries.size() >= MAX_ENTRIES) {
                entries.clear();
            }
            entry = new Snapshot();
            entries.put(key, entry);
        }
        // A new snapshot starts with count -1, which no list size can equal, so the first resolve
        // for a key never matches.
        entry.matched = entry.matches(this);
        TextureCache2.recordLookup(entry.matched);
        return entry;
    }

    public void clear() {
        entries.clear();
    }

    // ===== Internal update (always runs) =====

    private void update(List<IGeometryData> input, GeometryZFunction zFunc) {
        int n = input.size();

        // Grow arrays if needed
        if (zValues.length < n) {
            // Capacity at least doubles, e.g. length 8 and n = 10 gives 16. Bounds hold 4 floats
            // per element, so 64.
            int capacity = Math.max(n, zValues.length * 2);
            zValues = new float[capacity];
            keys = new long[capacity];
            bounds = new float[capacity * 4];
        }
        count = n;

        // One four-float buffer is reused for every element, so each element's bounds must be
        // copied out before the next call to tryGetBounds.
        float[] out = scratch;
        for (int i = 0; i < n; i++) {
            IGeometryData g = input.get(i);

            // Z-value (always recomputed)
            zValues[i] = zFunc.computeZ(g);

            // Batch key (always recomputed)
            keys[i] = GeometryBatcher.batchKey(g);

            // Bounds snapshot (always recomputed)
            int b = i * 4;
            if (GeometryBatcher.tryGetBounds(g, out)) {
                bounds[b] = out[0];
                bounds[b + 1] = out[1];
                bounds[b + 2] = out[2];
                bounds[b + 3] = out[3];
            } else {
                // NaN marks an element without bounds. matches compares bit patterns, so NaN
                // equals NaN and such elements still count as unchanged.
                bounds[b] = Float.NaN;
                bounds[b + 1] = Float.NaN;
                bounds[b + 2] = Float.NaN;
                bounds[b + 3] = Float.NaN;
            }
        }
    }

    // ===== Snapshot: per-key cached results =====

    /**
     * Cached per-key results.
     * All fields are valid for the values this snapshot last stored.
     */
    public static final class Snapshot {

        // Cached values from the last store
        private int count = -1;
        private float[] zValues = new float[0];
        private long[] keys = new long[0];
        private float[] bounds = new float[0];

        // Sort order as permutation: sortOrder[i] = position in full-data list
        private int[] sortOrder = new int[0];

        // Stats
        private int sortKeyA;
        private int sortKeyB;

        // True when the last resolve found the cached values unchanged
        boolean matched;

        public boolean isMatched() { return matched; }

        public int getSortKeyA() { return sortKeyA; }
        public int getSortKeyB() { return sortKeyB; }

        /** Fill out with sorted elements from input. */
        public void fillSorted(List<IGeometryData> input, List<IGeometryData> out) {
            out.clear();
            // Before any store, count is -1 and out stays empty. input must be the same list the
            // order was stored for, since sortOrder holds indices into it.
            for (int i = 0; i < count; i++) {
                out.add(input.get(sortOrder[i]));
            }
        }

        /** Store cache + sort state into this snapshot. */
        public void store(GeometryCache cache, int @Nullable [] order, GeometryBatcher reorderer) {
            int n = cache.count;

            // The arrays grow to exactly n and never shrink. count, not the array length, limits
            // what matches reads.
            if (zValues.length < n) {
                zValues = new float[n];
                keys = new long[n];
                bounds = new float[n * 4];
                sortOrder = new int[n];
            }

            System.arraycopy(cache.zValues, 0, zValues, 0, n);
            System.arraycopy(cache.keys, 0, keys, 0, n);
            System.arraycopy(cache.bounds, 0, bounds, 0, n * 4);

            // Store sort order as a permutation on the full-data list
            for (int i = 0; i < n; i++) {
                int sorted = reorderer.getOriginalIndex(i);
                // Maps the reorderer's original index through order when order is given. Otherwise
                // that index is used directly as the position in input.
                sortOrder[i] = order != null ? order[sorted] : sorted;
            }
            count = n;

            // Stats
            sortKeyA = reorderer.getBatchCount();
            sortKeyB = reorderer.getUnboundedCount();
        }

        // ===== Internal =====

        /** Bitwise equality on cache fields. NaN-safe. */
        boolean matches(GeometryCache cache) {
            int n = cache.count;
            // Checking count first ensures both sides hold at least n values before the loops
            // index them.
            if (n != count) return false;
            for (int i = 0; i < n; i++) {
                if (keys[i] != cache.keys[i]) return false;
                // Bit comparison instead of == makes NaN equal to itself but treats 0.0 and -0.0
                // as different.
                if (Float.floatToIntBits(zValues[i]) != Float.floatToIntBits(cache.zValues[i])) return false;
            }
            int m = n * 4;
            for (int i = 0; i < m; i++) {
                if (Float.floatToIntBits(bounds[i]) != Float.floatToIntBits(cache.bounds[i])) return false;
            }
            return true;
        }
    }
}
