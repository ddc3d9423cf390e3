package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.Pixmap;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.skija.paragraph.Paragraph;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Cache of A8 coverage masks for flow text.
 *
 * <p>Entries are keyed by the inputs that determine the rasterized pixels (text, typography,
 * box width and scale). Least-recently-used entries are evicted once the byte budget is exceeded,
 * but only after they have gone unused for {@link #EVICTION_AGE} frames.
 */
@ProfileClass
public final class TextRasterCache {

    /** Empty pixels around the glyphs on each side of a mask. */
    public static final int PADDING = 2;

    /** Byte budget above which eviction starts. */
    static final long MAX_CACHE_BYTES = 32L * 1024 * 1024;
    /** Frames an entry must go unused before it may be evicted. */
    static final long EVICTION_AGE = 600;

    /**
     * Access order: get moves an entry to the end, so iteration starts at the least recently used
     * one, which evict relies on.
     */
    private static final LinkedHashMap<TextKey, CacheEntry> cache = new LinkedHashMap<>(256, 0.75F, true);
    /**
     * Sum of CacheEntry.bytes over the cache map.
     */
    private static long cacheBytes;
    /** Rasters in flight, one entry per key until its result is uploaded. */
    private static final Map<TextKey, PendingRaster> pending = new HashMap<>();
    /** Every key with a cache entry or a pending raster. */
    private static final Set<TextKey> cachedKeys = ConcurrentHashMap.newKeySet();
    /** A finished raster not asked for within this time is dropped when the pending map is pruned. */
    private static final long PENDING_TIMEOUT_NANOS = 10_000_000_000L;
    /** Sentinel for an empty layout or a failed raster. */
    private static final Pixels EMPTY_PIXELS = new Pixels(ByteBuffer.allocate(0), 0, 0, 0);

    /**
     * Advanced only by tick(); entry ages are measured in these frames.
     */
    private static long frameCounter;

    private TextRasterCache() {
    }

    /** Advances the frame counter that drives eviction. */
    public static void tick() {
        frameCounter += 1;
    }

    /** Whether {@code key} has a cache entry or a pending raster. */
    static boolean isCached(TextKey key) {
        return cachedKeys.contains(key);
    }

    /**
     * Returns the coverage mask for {@code draw}'s text at {@code scale}, or null if it is not
     * rasterized yet.
     */
    @ProfileMethod
    @Nullable
    public static GpuImage getMask(CachedTextBox draw, float scale) {
        // Reuses draw.key when the scale matches, so the identity check below can detect the
        // draw's own key.
        TextKey key = draw.key.scale == scale ? draw.key : draw.key.withScale(scale);

        CacheEntry found = cache.get(key);
        if (found != null) {
            found.lastUsed = frameCounter;
            return found.mask;
        }

        // pixels the draw already rendered for this exact key are uploaded directly
        Pixels pixels = key == draw.key ? draw.pixels : null;
        CacheEntry created;
        if (pixels != null) {
            // An empty layout gives no mask and nothing is cached.
            if (pixels == EMPTY_PIXELS || pixels.width <= 0) return null;
            // When the transfer budget refuses, draw.pixels is kept so a later frame can retry the
            // upload.
            if (!TransferLimiter.tryConsume((long) pixels.width * pixels.height)) return null;
            created = maskFromPixels(pixels);
            // Pixels are released only after a successful upload.
            draw.pixels = null;
        } else {
            created = resolve(key, pending.get(key));
        }
        // Null means not ready, budget refused or upload failed; nothing is cached then.
        if (created == null) return null;

        created.key = key;
        created.lastUsed = frameCounter;
        cache.put(key, created);
        cachedKeys.add(key);
        cacheBytes += created.bytes;
        // The new entry has lastUsed equal to frameCounter, so this call never evicts it.
        evict();
        return created.mask;
    }

    /**
     * Drops least-recently-used entries while over budget, stopping at the first entry used within
     * the last {@link #EVICTION_AGE} frames.
     */
    private static void evict() {
        var iterator = cache.entrySet().iterator();
        while (cacheBytes > MAX_CACHE_BYTES && iterator.hasNext()) {
            var eldest = iterator.next();
            CacheEntry shared = eldest.getValue();
            // Entries further on were accessed at least as recently, so none of them is old enough
            // either; the cache may stay over budget. An entry used at frame 1000 is evictable
            // from frame 1600.
            if (frameCounter - shared.lastUsed < EVICTION_AGE) break;
            iterator.remove();
            cachedKeys.remove(eldest.getKey());
            cacheBytes -= shared.bytes;
            shared.close();
        }
    }

    /** Lays {@code layout} out at {@code boxWidth} (NaN = natural width) and reads back its padded coverage. */
    @Nullable
    static Pixels rasterizeLayout(TextLayout layout, float boxWidth, float scale) {
        layout.layout(boxWidth);
        // NaN box width means natural width, so only the longest line counts.
        float width = Math.max(Float.isNaN(boxWidth) ? 0 : boxWidth, layout.getLongestLineWidth());
        if (width <= 0 || layout.getHeight() <= 0) return EMPTY_PIXELS;

        // Width 100.3 at scale 2 gives ceil(200.6) + 4 = 205 pixels.
        int pixelWidth = (int) Math.ceil(width * scale) + PADDING * 2;
        int pixelHeight = (int) Math.ceil(layout.getHeight() * scale) + PADDING * 2;
        try (Surface surface = Surface.makeRaster(ImageInfo.makeA8(pixelWidth, pixelHeight));
             Pixmap pixmap = new Pixmap()) {
            Canvas canvas = surface.getCanvas();
            canvas.clear(0);
            // Translating before scaling keeps the padding in pixels rather than in scaled units.
            canvas.translate(PADDING, PADDING);
            canvas.scale(scale, scale);
            layout.draw(canvas, 0, 0);

            return readPixels(surface, pixmap, pixelWidth, pixelHeight);
        }
    }

    /** Uploads a pixel snapshot as a coverage mask, or null on failure. */
    @Nullable
    private static CacheEntry maskFromPixels(Pixels pixels) {
        GpuImage mask = GpuImage.create("Flow text", pixels.buffer, pixels.rowBytes, 1, 0,
            pixels.width, pixels.height);
        return mask == null ? null : new CacheEntry(mask);
    }

    /**
     * Returns a mask for {@code key}'s finished raster, or starts a raster and returns null.
     */
    @Nullable
    private static CacheEntry resolve(TextKey key, @Nullable PendingRaster inFlight) {
        long now = System.nanoTime();
        if (inFlight == null) {
            // Pruning runs only at 64 or more pending rasters and drops only finished ones idle
            // past the timeout.
            if (pending.size() >= 64) {
                // prune finished rasters nobody asked for within the timeout
                pending.entrySet().removeIf(entry -> {
                    var waiting = entry.getValue();
                    boolean drop = waiting.future.isDone() && now - waiting.lastUsedNanos > PENDING_TIMEOUT_NANOS;
                    if (drop) cachedKeys.remove(entry.getKey());
                    return drop;
                });
            }
            pending.put(key, new PendingRaster(
                FlowRasterWorkers.runAsync(() -> renderParagraph(key)).exceptionally(t -> EMPTY_PIXELS),
                now));
            cachedKeys.add(key);
            TransferLimiter.markExceeded();
            return null;
        }
        // Each request refreshes the timestamp, keeping a wanted raster safe from pruning.
        inFlight.lastUsedNanos = now;
        if (!inFlight.future.isDone()) {
            TransferLimiter.markExceeded();
            return null;
        }
        Pixels pixels = inFlight.future.getNow(EMPTY_PIXELS);
        if (pixels == EMPTY_PIXELS) { pending.remove(key); cachedKeys.remove(key); return null; } // empty layout or raster failure
        // A refused transfer leaves the raster pending so the next request retries it.
        if (!TransferLimiter.tryConsume((long) pixels.width * pixels.height)) return null;

        // Removed from pending only once the upload is allowed.
        pending.remove(key);
        CacheEntry entry = maskFromPixels(pixels);
        if (entry == null) cachedKeys.remove(key);
        return entry;
    }

    /** Builds, lays out and rasterizes the paragraph for {@code key} on the calling thread. */
    static Pixels renderParagraph(TextKey key) {
        try (Paragraph paragraph = TextLayout.buildParagraphFromKey(key)) {
            // Same sizing and padding rules as rasterizeLayout.
            float width = Math.max(Float.isNaN(key.boxWidth) ? 0 : key.boxWidth, paragraph.getLongestLine());
            float height = paragraph.getHeight();
            if (width <= 0 || height <= 0) return EMPTY_PIXELS;

            int pixelWidth = (int) Math.ceil(width * key.scale) + PADDING * 2;
            int pixelHeight = (int) Math.ceil(height * key.scale) + PADDING * 2;
            try (Surface surface = Surface.makeRaster(ImageInfo.makeA8(pixelWidth, pixelHeight));
                 Pixmap pixmap = new Pixmap()) {
                Canvas canvas = surface.getCanvas();
                canvas.clear(0);
                canvas.translate(PADDING, PADDING);
                canvas.scale(key.scale, key.scale);
                paragraph.paint(canvas, 0, 0);

                Pixels pixels = readPixels(surface, pixmap, pixelWidth, pixelHeight);
                return pixels == null ? EMPTY_PIXELS : pixels;
            }
        }
    }

    /** Copies the surface's contents into a direct buffer that outlives the pixmap. */
    @Nullable
    private static Pixels readPixels(Surface surface, Pixmap pixmap, int width, int height) {
        if (!surface.peekPixels(pixmap)) return null;
        ByteBuffer source = pixmap.getBuffer();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        // flip sets position 0 and limit to the copied byte count for the upload.
        copy.put(source).flip();
        return new Pixels(copy, pixmap.getRowBytes(), width, height);
    }

    static int cacheSize() {
        return cache.size();
    }

    /** A cached coverage mask. */
    static final class CacheEntry {
        final GpuImage mask;
        final long bytes;
        long lastUsed;
        /** The key this entry was stored under. */
        @Nullable TextKey key;

        CacheEntry(GpuImage mask) {
            this.mask = mask;
            // Bytes are counted as pixels, one per A8 pixel.
            this.bytes = mask.getPixelCount();
        }

        void close() {
            mask.close();
        }
    }

    static final class PendingRaster {
        final CompletableFuture<Pixels> future;
        long lastUsedNanos;

        PendingRaster(CompletableFuture<Pixels> future, long usedNanos) {
            this.future = future;
            this.lastUsedNanos = usedNanos;
        }
    }

    /** CPU-side coverage pixels of a rasterized paragraph awaiting upload. */
    static final class Pixels {
        final ByteBuffer buffer;
        final int rowBytes;
        final int width;
        final int height;

        Pixels(ByteBuffer buffer, int rowBytes, int width, int height) {
            this.buffer = buffer;
            this.rowBytes = rowBytes;
            this.width = width;
            this.height = height;
        }
    }

    /** The inputs that determine the rasterized pixels. */
    static final class TextKey {
        final String text;
        final Object font;
        final float fontSize;
        final float lineHeight;
        final Object align;
        final boolean wrap;
        final int maxLines;
        final boolean ellipsis;
        final boolean underline;
        /** Layout width, or NaN for a natural-width line. */
        final float boxWidth;
        /** Scale the glyphs are rasterized at. */
        final float scale;
        private final int hash;

        TextKey(String text, Object font, float fontSize, float lineHeight, Object align, boolean wrap,
                int maxLines, boolean ellipsis, boolean underline, float boxWidth, float scale) {
            this.text = text;
            this.font = font;
            this.fontSize = fontSize;
            this.lineHeight = lineHeight;
            this.align = align;
            this.wrap = wrap;
            this.maxLines = maxLines;
            this.ellipsis = ellipsis;
            this.underline = underline;
            this.boxWidth = boxWidth;
            this.scale = scale;
            // The key is immutable, so the hash is computed once. Boxed floats compare by bits
            // like Float.compare, so NaN box widths hash and match consistently.
            this.hash = Objects.hash(text, font, fontSize, lineHeight, align, wrap, maxLines, ellipsis,
                underline, boxWidth, scale);
        }

        /** A copy of this key with another scale. */
        TextKey withScale(float otherScale) {
            return new TextKey(text, font, fontSize, lineHeight, align, wrap, maxLines, ellipsis, underline,
                boxWidth, otherScale);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof TextKey o)) return false;
            // The stored hash is compared first as a cheap mismatch check; Float.compare treats
            // NaN as equal to NaN, unlike ==.
            return hash == o.hash
                && text.equals(o.text)
                && font.equals(o.font)
                && Float.compare(fontSize, o.fontSize) == 0
                && Float.compare(lineHeight, o.lineHeight) == 0
                && align.equals(o.align)
                && wrap == o.wrap
                && maxLines == o.maxLines
                && ellipsis == o.ellipsis
                && underline == o.underline
                && Float.compare(boxWidth, o.boxWidth) == 0
                && Float.compare(scale, o.scale) == 0;
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
