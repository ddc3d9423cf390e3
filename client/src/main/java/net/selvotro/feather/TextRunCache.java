/*
 * Routes text drawing through a small cache of shaped runs. The first draw of a key only records
 * it and draws the sequence directly. From the next matching draw on, the run is shaped once and
 * reused until it ages out. If shaping fails, the entry is marked invalid and that key is drawn
 * directly until the slot is overwritten or the table is dropped.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.HashCommon;

import java.util.Arrays;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Caches shaped text runs produced by {@link TextDrawVisitor}.
 *
 * <p>Open-addressing hash table over (sequence, font, x, y, color, dropShadow). Linear probe with
 * least-recently-used eviction inside an 8-slot window and a fixed number of entries. Sequences
 * and fonts are compared by reference. The whole table is dropped when the font generation
 * changes, and a cached run is rebuilt once it is older than the entry lifetime.
 */
public final class TextRunCache {

    /**
     * Must stay a power of two, because slots are picked by masking with CACHE_SIZE - 1.
     */
    private static final int CACHE_SIZE = 512;
    private static final int PROBE_COUNT = 8;
    private static final long ENTRY_TTL_MS = 60_000L;

    private final TextDrawVisitor emitter;
    private final IntSupplier fontGeneration;
    private final LongSupplier clock;
    private final CacheEntry[] entries = new CacheEntry[CACHE_SIZE];
    private int generation;
    /**
     * Rising stamp given to each hit and each store; the entry with the smallest stamp in a probe
     * window is the one evicted.
     */
    private long useCounter;

    public TextRunCache(TextDrawVisitor emitter, IntSupplier fontGeneration, LongSupplier clock) {
        this.emitter = emitter;
        this.fontGeneration = fontGeneration;
        this.clock = clock;
        // Snapshot of the font generation; findOrAllocate compares it on every lookup.
        this.generation = fontGeneration.getAsInt();
    }

    /** Uses {@link TextWidthCache} for generation tracking and {@link class_156} for TTL clocking. */
    public static TextRunCache create() {
        return new TextRunCache(new TextDrawVisitor(), TextWidthCache::getGeneration, class_156::method_658);
    }

    public void draw(class_327 font, class_2561 text, float x, float y, int color, boolean dropShadow,
                      Matrix4f pose, BufferSource bufferSource,
                      class_327.class_6415 displayMode, int packedLightCoords) {
        class_5481 sequence = text.method_30937();

        // Null means no reusable run yet, so this draw goes straight to the emitter.
        TextDrawVisitor.ShapedRun run = this.findOrAllocate(font, sequence, x, y, color, dropShadow);
        if (run == null) {
            this.emitter.drawSequence(font, sequence, x, y, color, dropShadow, pose, bufferSource,
                    displayMode, packedLightCoords);
            return;
        }

        this.emitter.drawShapedRun(run, pose, bufferSource, displayMode, packedLightCoords);
    }

    private @Nullable TextDrawVisitor.ShapedRun findOrAllocate(class_327 font, class_5481 sequence,
                                                                float x, float y, int color,
                                                                boolean dropShadow) {
        int gen = this.fontGeneration.getAsInt();
        // Dropping every entry before the lookup means no run shaped under an older font
        // generation is ever reused.
        if (gen != this.generation) {
            Arrays.fill(this.entries, null);
            this.generation = gen;
        }

        // Positions are keyed by their exact bits, so 0.0 and -0.0 are different keys and any
        // change in position misses the cache.
        int xBits = Float.floatToRawIntBits(x);
        int yBits = Float.floatToRawIntBits(y);

        int hash = computeHash(sequence, xBits, yBits, color, dropShadow);
        int victim = -1;
        long victimUse = Long.MAX_VALUE;

        // An empty slot ends the probe, because entries are only ever cleared all at once. A key
        // stored further along would have found this slot taken when it was inserted.
        for (int i = 0; i < TextRunCache.PROBE_COUNT; i++) {
            // The mask wraps the probe and keeps the index in range for negative hashes as well:
            // hash 1000 at i = 0 gives slot 488.
            int slot = (hash + i) & (TextRunCache.CACHE_SIZE - 1);
            CacheEntry other = this.entries[slot];

            if (other == null) {
                victim = slot;
                break;
            }

            if (other.matches(sequence, font, xBits, yBits, color, dropShadow)) {
                other.lastUse = ++this.useCounter;
                return this.getOrBuildRun(other);
            }

            // With no empty slot, the least recently used of the probed entries becomes the
            // victim; on equal stamps the earliest slot is kept.
            if (other.lastUse < victimUse) {
                victim = slot;
                victimUse = other.lastUse;
            }
        }

        // victim is always set here: the loop either found an empty slot or saw eight entries
        // whose stamps are all below Long.MAX_VALUE.
        CacheEntry entry = this.entries[victim];
        if (entry == null) {
            entry = new CacheEntry();
            this.entries[victim] = entry;
        }

        // Storing clears any old run and marks the entry valid, so the key's first draw is
        // uncached.
        entry.store(sequence, font, xBits, yBits, color, dropShadow, ++this.useCounter);
        return null;
    }

    private @Nullable TextDrawVisitor.ShapedRun getOrBuildRun(CacheEntry entry) {
        // An entry whose shaping failed is never retried until the slot gets a new key.
        if (!entry.valid) {
            return null;
        }

        long now = this.clock.getAsLong();
        // A run is reused while it is younger than 60000 ms: shaped at 10000, it is reused at
        // 69999 and reshaped at 70000.
        if (entry.run != null && (now - entry.runTime) < TextRunCache.ENTRY_TTL_MS) {
            return entry.run;
        }

        // Reshaping uses the stored key, which by reference is the same font and sequence that
        // just matched.
        TextDrawVisitor.ShapedRun run = this.emitter.shapeSequence(
                entry.font,
                entry.sequence,
                Float.intBitsToFloat(entry.xBits),
                Float.intBitsToFloat(entry.yBits),
                entry.color,
                entry.dropShadow
        );

        if (run == null) {
            entry.valid = false;
            entry.run = null;
            return null;
        }

        entry.run = run;
        entry.runTime = now;
        return run;
    }

    private static int computeHash(class_5481 sequence, int xBits, int yBits, int color, boolean dropShadow) {
        // The sequence is hashed by identity because matching compares it by reference. The font
        // is not hashed, only compared in matches. The murmur mix spreads the combined bits before
        // masking.
        int hash = System.identityHashCode(sequence);
        hash = 31 * hash + xBits;
        hash = 31 * hash + yBits;
        hash = 31 * hash + color;
        hash = 31 * hash + (dropShadow ? 1 : 0);
        return HashCommon.murmurHash3(hash);
    }

    /**
     * Mutable slot record holding the key, the LRU stamp and the cached run with its shaping time.
     * It is reused in place when the slot is evicted.
     */
    static final class CacheEntry {
        class_5481 sequence;
        class_327 font;
        int xBits;
        int yBits;
        int color;
        boolean dropShadow;
        long lastUse;
        boolean valid;
        TextDrawVisitor.@Nullable ShapedRun run;
        long runTime;

        boolean matches(class_5481 sequence, class_327 font, int xBits, int yBits, int color, boolean dropShadow) {
            return this.sequence == sequence
                    && this.font == font
                    && this.xBits == xBits
                    && this.yBits == yBits
                    && this.color == color
                    && this.dropShadow == dropShadow;
        }

        void store(class_5481 sequence, class_327 font, int xBits, int yBits,
                    int color, boolean dropShadow, long lastUse) {
            this.sequence = sequence;
            this.font = font;
            this.xBits = xBits;
            this.yBits = yBits;
            this.color = color;
            this.dropShadow = dropShadow;
            this.lastUse = lastUse;
            this.valid = true;
            this.run = null;
            this.runTime = 0L;
        }
    }
}
