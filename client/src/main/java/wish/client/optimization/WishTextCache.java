/*
 * Caches text widths on two levels. String widths are looked up first in a 2048-slot per-thread
 * table keyed by the string, then in two shared maps that rotate as generations, and a hit in the
 * shared maps is copied into the thread table. Widths for the two object text types are cached
 * only per thread, in a 4096-slot table keyed by hashCode alone, with no shared level. clear bumps
 * an epoch, and each thread empties its own tables the next time it uses them. The int getters
 * return MISS on a miss, and the boxed wrappers turn that into null.
 */
package wish.client.optimization;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * Thread-safe text width cache.
 * Uses a 2-generation pattern: primary capacity prevents immediate clears.
 * Component and ordered text widths are keyed by hashcode to avoid allocation.
 */
public class WishTextCache {
    /**
     * Integer.MIN_VALUE marks a miss, so every other int, 0 included, can be a width; a width
     * equal to MIN_VALUE would read back as a miss.
     */
    public static final int MISS = Integer.MIN_VALUE;

    // --- Per-thread L1 tables ---
    private static final int L1_SIZE = 2048;
    /**
     * The masks only work because both table sizes are powers of two.
     */
    private static final int L1_MASK = L1_SIZE - 1;
    private static final int HASH_SIZE = 4096;
    private static final int HASH_MASK = HASH_SIZE - 1;

    private static final class ThreadLocalTables {
        final String[] strKeys = new String[L1_SIZE];
        final int[] strVals = new int[L1_SIZE];
        final int[] hashKeys = new int[HASH_SIZE];
        final int[] hashVals = new int[HASH_SIZE];
        final boolean[] hashUsed = new boolean[HASH_SIZE];
        int epoch = 0;

        /**
         * Only keys and used flags are reset; old values stay in the arrays, but no lookup can
         * reach them once their key is gone.
         */
        void resetIfNeeded(int currentEpoch) {
            if (epoch != currentEpoch) {
                Arrays.fill(strKeys, null);
                Arrays.fill(hashUsed, false);
                epoch = currentEpoch;
            }
        }
    }

    private static final ThreadLocal<ThreadLocalTables> TL_TABLES = ThreadLocal.withInitial(ThreadLocalTables::new);
    /**
     * Volatile so that a clear on one thread is seen by the epoch check on other threads.
     */
    private static volatile int clearEpoch = 0;

    // --- L2 Shared 2-Generation Map Caches (String Keys) ---
    private static final int GEN_CAPACITY = 8192;

    /**
     * New entries go into primaryStr; secondaryStr holds the previous generation and is only read,
     * with hits copied back into primary.
     */
    private static volatile Map<String, Integer> primaryStr = new ConcurrentHashMap<>(GEN_CAPACITY / 4);
    private static volatile Map<String, Integer> secondaryStr = new ConcurrentHashMap<>(GEN_CAPACITY / 4);
    private static final AtomicInteger primaryStrCount = new AtomicInteger(0);

    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        WishTextCache.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    // --- String Width Cache Methods ---

    public static int getCachedWidthInt(String text) {
        if (!enabled) return MISS;
        // Null and empty strings always report width 0 and are never stored.
        if (text == null || text.isEmpty()) return 0;
        ThreadLocalTables tables = TL_TABLES.get();
        tables.resetIfNeeded(clearEpoch);
        
        // The sign bit is cleared and the result masked into a slot. Each slot holds one string,
        // so a later string that lands on the same slot replaces it.
        int idx = (text.hashCode() & 0x7FFFFFFF) & L1_MASK;
        String k = tables.strKeys[idx];
        // A reference comparison is tried first as a cheap check before equals.
        if (k == text || (k != null && k.equals(text))) {
            return tables.strVals[idx];
        }

        // Slow path: L2 shared map lookup
        Integer val = primaryStr.get(text);
        if (val != null) {
            int res = val;
            tables.strKeys[idx] = text;
            tables.strVals[idx] = res;
            return res;
        }

        val = secondaryStr.get(text);
        if (val != null) {
            int res = val;
            // A hit in the old generation is copied into primary while there is room, so the entry
            // survives the next rotation.
            if (primaryStrCount.get() < GEN_CAPACITY) {
                if (primaryStr.putIfAbsent(text, val) == null) {
                    primaryStrCount.incrementAndGet();
                }
            }
            tables.strKeys[idx] = text;
            tables.strVals[idx] = res;
            return res;
        }

        return MISS;
    }

    public static void putCachedWidth(String text, int width) {
        // Strings of 256 chars or more are not cached at any level.
        if (!enabled || text == null || text.isEmpty() || text.length() >= 256) return;

        ThreadLocalTables tables = TL_TABLES.get();
        tables.resetIfNeeded(clearEpoch);
        int idx = (text.hashCode() & 0x7FFFFFFF) & L1_MASK;
        tables.strKeys[idx] = text;
        tables.strVals[idx] = width;

        // Rotation is checked before the insert so the new entry goes into the current primary.
        if (primaryStrCount.get() >= GEN_CAPACITY) {
            rotateStringGen();
        }

        if (primaryStr.putIfAbsent(text, width) == null) {
            primaryStrCount.incrementAndGet();
        }
    }

    /**
     * Synchronized with a second check inside, so when several threads see a full count only one
     * rotates. Primary with 8192 entries becomes secondary, the old secondary is dropped, and
     * primary starts empty.
     */
    private static synchronized void rotateStringGen() {
        if (primaryStrCount.get() >= GEN_CAPACITY) {
            secondaryStr = primaryStr;
            primaryStr = new ConcurrentHashMap<>(GEN_CAPACITY / 8);
            primaryStrCount.set(0);
        }
    }

    // --- Component / Text Width Cache Methods ---

    public static int getCachedWidthInt(class_5348 text) {
        if (!enabled) return MISS;
        if (text == null) return 0;
        // Keyed only by hashCode, so two objects with the same hash share one cached width.
        return getCachedHashInt(text.hashCode());
    }

    public static void putCachedWidth(class_5348 text, int width) {
        if (!enabled || text == null) return;
        putCachedHashInt(text.hashCode(), width);
    }

    // --- Ordered Text / Object Width Cache Methods ---

    public static int getCachedWidthInt(class_5481 orderedText) {
        if (!enabled) return MISS;
        if (orderedText == null) return 0;
        return getCachedHashInt(orderedText.hashCode());
    }

    public static void putCachedWidth(class_5481 orderedText, int width) {
        if (!enabled || orderedText == null) return;
        putCachedHashInt(orderedText.hashCode(), width);
    }

    private static int getCachedHashInt(int hash) {
        ThreadLocalTables tables = TL_TABLES.get();
        tables.resetIfNeeded(clearEpoch);
        // Mixes the high bits into the low bits before masking, so hashes that differ only in
        // their upper bits still land in different slots.
        int idx = mix(hash) & HASH_MASK;
        // hashUsed is needed because hashKeys starts out as zeros, and a hash of 0 would otherwise
        // match an empty slot.
        if (tables.hashUsed[idx] && tables.hashKeys[idx] == hash) {
            return tables.hashVals[idx];
        }
        return MISS;
    }

    private static void putCachedHashInt(int hash, int width) {
        ThreadLocalTables tables = TL_TABLES.get();
        tables.resetIfNeeded(clearEpoch);
        int idx = mix(hash) & HASH_MASK;
        tables.hashKeys[idx] = hash;
        tables.hashVals[idx] = width;
        tables.hashUsed[idx] = true;
    }

    private static int mix(int h) {
        h = (h ^ (h >>> 16)) * 0x7FEB352D;
        h = h ^ (h >>> 15);
        return h;
    }

    // --- Boxed wrappers returning null on a miss ---

    public static Integer getCachedWidth(String text) {
        int res = getCachedWidthInt(text);
        return res == MISS ? null : res;
    }

    public static Integer getCachedWidth(class_5348 text) {
        int res = getCachedWidthInt(text);
        return res == MISS ? null : res;
    }

    public static Integer getCachedWidth(class_5481 orderedText) {
        int res = getCachedWidthInt(orderedText);
        return res == MISS ? null : res;
    }

    public static void clear() {
        // The epoch bump makes every thread's tables empty on its next access, while the shared
        // maps are emptied here directly.
        clearEpoch++;
        primaryStr.clear();
        secondaryStr.clear();
        primaryStrCount.set(0);
    }

    public static long getHits() {
        return 0;
    }

    public static long getMisses() {
        return 0;
    }
}
