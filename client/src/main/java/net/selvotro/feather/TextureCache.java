package net.selvotro.feather;

import io.github.humbleui.skija.Bitmap;
import io.github.humbleui.skija.ColorAlphaType;
import io.github.humbleui.skija.ColorType;
import io.github.humbleui.skija.FilterMipmap;
import io.github.humbleui.skija.FilterMode;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.MipmapMode;
import io.github.humbleui.skija.Pixmap;
import io.github.humbleui.types.IRect;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Static, frame-driven cache of GPU textures for decoded images, keyed by source and content hash.
 * Pixels go up in row strips under a per-frame byte budget, and large images may be stored at a
 * reduced mip shift. Apart from the buffer pool, the mutable state is unsynchronized, so calls
 * must come from one thread.
 */
final class TextureCache implements AutoCloseable {
    /**
     * 32 MiB. Going over it triggers evictOverBudget, but entries used this frame are kept, so the
     * total can stay above the limit.
     */
    static final long CACHE_LIMIT_BYTES = 32 * 1024 * 1024;

    /**
     * Access-ordered (third argument true): every get moves the entry to the tail, so iteration
     * starts at the least recently used entry.
     */
    private static final LinkedHashMap<CacheKey, CacheEntry> entries = new LinkedHashMap<>(128, 0.75f, true);
    /**
     * Reused for lookups so no key is allocated per call. It is mutated in place, so it is never
     * stored in a map; stored keys are always fresh instances.
     */
    private static final CacheKey lookupKey = new CacheKey();
    private static long totalBytes;
    private static long frameIndex;

    // Caps the texture bytes uploaded in one frame.
    static final long FRAME_UPLOAD_BUDGET = 8 * 1024 * 1024;
    // Per-frame allowance, lowered by limitUploadBudget.
    private static long frameUploadBudget = TextureCache.FRAME_UPLOAD_BUDGET;
    // Bytes uploaded this frame. Anything over the budget is deferred as a strip upload,
    // so one oversized image shows up gradually instead of blocking one frame.
    private static long frameUploadedBytes;
    private static boolean redrawRequested;

    /**
     * Call once per frame before any getTexture. It advances the frame counter used for eviction
     * and staleness, and resets the upload allowance.
     */
    static void beginFrame() {
        frameIndex++;
        frameUploadedBytes = 0;
        frameUploadBudget = TextureCache.FRAME_UPLOAD_BUDGET;
    }

    // Cap this frame's upload allowance.
    static void limitUploadBudget(long bytes) {
        frameUploadBudget = Math.min(frameUploadBudget, bytes);
    }

    /**
     * Returns and clears the flag set whenever work was deferred (pending downscale, exhausted
     * budget, partial upload). True means another frame should be drawn.
     */
    static boolean consumeRedrawRequest() {
        boolean was = redrawRequested;
        redrawRequested = false;
        return was;
    }

    // Resolves the texture to draw for `image` at full size.
    @Nullable RhiTexture getTexture(DrawableImage image) {
        // The unbounded size makes computeShift return 0, so the texture is only as coarse as the
        // pixels already are.
        return getTexture(image, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // Resolves the texture for an image displayed at `wantWidth` x `wantHeight` pixels. Large images
    // are uploaded at a reduced mip level; `wantWidth`/`wantHeight` bound how far. Returns null when
    // nothing can be drawn yet.
    @Nullable RhiTexture getTexture(DrawableImage image, int wantWidth, int wantHeight) {
        CacheEntry entry = loadEntry(image, wantWidth, wantHeight);
        return entry == null ? null : entry.texture;
    }

    // The coarsest mip shift whose size still covers the requested size, capped at 4 (16x) and
    // never taking a side below MIN_DIMENSION.
    static int computeShift(int sourceWidth, int sourceHeight, int wantWidth, int wantHeight) {
        // Example: a 1024x512 source wanted at 200x100 reaches shift 2 (256x128). Shift 3 would
        // give 128 < 200. A want of 0 or less counts as 1.
        int shift = 0;
        while (shift < 4
                && sourceWidth >> (shift + 1) >= Math.max(1, wantWidth)
                && sourceHeight >> (shift + 1) >= Math.max(1, wantHeight)
                && sourceWidth >> (shift + 1) >= MIN_DIMENSION
                && sourceHeight >> (shift + 1) >= MIN_DIMENSION) {
            shift++;
        }

        return shift;
    }

    // The mip shift for a request, never below the shift the source's pixels are already reduced to.
    static int computeMinShift(int sourceWidth, int sourceHeight, int wantWidth, int wantHeight, int kept) {
        return Math.max(computeShift(sourceWidth, sourceHeight, wantWidth, wantHeight), kept);
    }

    // Off-thread downscales, keyed by source, content hash and shift.
    private static final Map<CacheKey, PendingScale> pendingScales = new HashMap<>();
    private static final long stale_frames_limit = 600;
    // Returned when a finished downscale produced no pixels.
    private static final ByteBuffer NO_PIXELS = ByteBuffer.allocate(0);

    // Loads (uploading pixels as needed) and returns the cache entry for `image`, or null when
    // nothing can be drawn yet.
    @Nullable
    private static CacheEntry loadEntry(
            DrawableImage image, int wantWidth, int wantHeight
    ) {
        Object source = image.getPixels();
        if (!(source instanceof Image) || ((Image) source).isClosed()) return null;

        Image bitmapSource = (Image) source;
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        // mip level the decoded pixels are already at
        int kept = image.getPixelShift();

        // Entries are always keyed with shift 0, so there is one entry per source and hash; its
        // shift field records the level.
        lookupKey.set(image.getSource(), image.getContentHash());
        CacheEntry entry = entries.get(lookupKey);
        int requestedShift = computeMinShift(sourceWidth, sourceHeight, wantWidth, wantHeight, kept);
        // A hit needs matching dimensions and a shift no coarser than requested. A sharper texture
        // than needed is reused rather than replaced.
        if (entry != null && entry.sourceWidth == sourceWidth && entry.sourceHeight == sourceHeight && entry.shift <= requestedShift) {
            entry.lastUsedFrame = frameIndex;
            return uploadStrip(entry);
        }

        // a same-size source never gets a coarser texture than it already has
        boolean sameSource = entry != null
                && entry.sourceWidth == sourceWidth && entry.sourceHeight == sourceHeight;
        int shift = sameSource ? Math.min(requestedShift, entry.shift) : requestedShift;
        // The image may have swapped in reduced pixels since the entry was built, so entry.shift
        // can be below kept. The upload can never be finer than the pixels it has.
        shift = Math.max(shift, kept);
        // Example: 1000x600 at shift 2 gives 250x150, which is 150,000 bytes. Math.max keeps a
        // side from reaching 0.
        int uploadWidth = Math.max(1, sourceWidth >> shift);
        int uploadHeight = Math.max(1, sourceHeight >> shift);
        long bytes = (long) uploadWidth * uploadHeight * BYTES_PER_PIXEL;

        ByteBuffer scaledPixels = null;
        // At shift == kept the pixels are used as they are, and no downscale is started.
        if (shift > kept) {
            // Downscales run off-thread; until one is ready, keep drawing what is already uploaded.
            scaledPixels = startAsyncDownscale(image, bitmapSource, shift, uploadWidth, uploadHeight);
            if (scaledPixels == null) {
                redrawRequested = true;
                if (sameSource) {
                    entry.lastUsedFrame = frameIndex;
                    return entry;
                }
                return null;
            }
            // Identity check: NO_PIXELS is a sentinel, distinct from any real buffer.
            if (scaledPixels == NO_PIXELS) {
                // the downscale failed: upload the source at its own size
                scaledPixels = null;
                shift = kept;
                // Sizes are taken from the bitmap itself, which is at the kept level, not derived
                // from the source size.
                uploadWidth = bitmapSource.getWidth();
                uploadHeight = bitmapSource.getHeight();
                bytes = (long) uploadWidth * uploadHeight * BYTES_PER_PIXEL;
            }
        }

        // Out of upload budget this frame: keep drawing the old texture and retry next frame
        // instead of hitching this one.
        if (frameUploadedBytes >= frameUploadBudget) {
            redrawRequested = true;
            if (scaledPixels != null) {
                // The finished downscale was already removed from pendingScales. It is stored back
                // as a completed future under its shift so the next frame uploads it without
                // scaling again. It uses its own key because lookupKey is shared.
                CacheKey waitKey = new CacheKey();
                waitKey.set(image.getSource(), image.getContentHash(), shift);
                pendingScales.put(waitKey, new PendingScale(CompletableFuture.completedFuture(scaledPixels), frameIndex));
            }

            if (sameSource) {
                entry.lastUsedFrame = frameIndex;
                return entry;
            }
            return null;
        }

        ByteBuffer pixels = scaledPixels;
        boolean borrowed = false;
        if (pixels == null) {
            // Borrow the image's own buffer when it is already tightly packed RGBA.
            if (canBorrowPixels(bitmapSource)) {
                // The borrowed buffer belongs to the image. It is only read for this call's first
                // strip, then copied below if rows remain.
                pixels = bitmapSource.peekPixels();
                borrowed = true;
            } else {
                pixels = readPixelsCopy(bitmapSource, uploadWidth, uploadHeight);
            }
            if (pixels == null) return null;
        }

        RhiTexture texture = DebugFlags.getInstance().createTexture(shift == 0 ? "Flow image" : "Flow image (downscaled)", TextureDesc.texture2d(uploadWidth, uploadHeight, TextureFormat2.RGBA8_UNORM).build());
        if (texture == null) return null;

        CacheKey key = new CacheKey();
        key.set(image.getSource(), image.getContentHash());
        CacheEntry created = new CacheEntry(texture, sourceWidth, sourceHeight, bytes);
        created.shift = shift;
        created.uploadWidth = uploadWidth;
        created.uploadHeight = uploadHeight;
        created.pixels = pixels;
        created.pixelsOwned = scaledPixels != null;
        created.lastUsedFrame = frameIndex;
        // The old entry's bytes come off totalBytes here. While it waits in `previous` it is
        // outside the map and not counted against the limit.
        if (entry != null) {
            // keep the old texture drawable until the new one is fully uploaded
            entries.remove(key);
            totalBytes -= entry.bytes;
            created.previous = entry;
        }
        entries.put(key, created);
        totalBytes += created.bytes;
        // Runs before the upload. The new entry was used this frame, so it is never the one
        // evicted.
        evictOverBudget();
        CacheEntry uploaded = uploadStrip(created);
        // pixels is already null when the whole image went up in one call; only a partial upload
        // needs the copy.
        if (borrowed && created.pixels != null) {
            // The peeked pixels belong to the image; keep a copy for the remaining strips.
            created.pixels = copyPixels(created.pixels);
            created.pixelsOwned = true;
        }

        return uploaded;
    }

    /**
     * Copies the pixel buffer into a pooled buffer the cache owns.
     */
    static ByteBuffer copyPixels(ByteBuffer pixels) {
        // Works on a duplicate so the caller's position and limit are untouched. clear plus limit
        // copies from 0 to the original limit whatever the position.
        ByteBuffer source = pixels.duplicate();
        source.clear();
        source.limit(pixels.limit());

        ByteBuffer copy = acquireBuffer(source.remaining());
        copy.put(source);
        copy.flip();

        return copy;
    }

    // Uploads the next rows of the entry within this frame's budget (at least a strip of
    // ROWS_PER_STRIP rows when it gets to upload at all). Until the whole image is uploaded,
    // returns the previous entry, which may be null.
    @Nullable
    private static CacheEntry uploadStrip(
            CacheEntry entry
    ) {
        ByteBuffer pixels = entry.pixels;
        // Null pixels means the upload is complete.
        if (pixels == null) return entry;

        int width = entry.uploadWidth;
        int rowBytes = width * BYTES_PER_PIXEL;
        long left = frameUploadBudget - frameUploadedBytes;
        // Rows that fit in the remaining allowance, capped by rows left. Example: width 1024 is
        // 4096 bytes per row, so 1 MiB left allows 256 rows.
        int rows = (int) Math.min(entry.uploadHeight - entry.uploadedRows, Math.max(0, left / rowBytes));
        // With nothing uploaded yet this frame, this falls through even when the allowance is 0,
        // so every frame makes some progress.
        if (rows <= 0 && frameUploadedBytes > 0) {
            redrawRequested = true;
            return entry.previous;
        }

        // Forces at least one strip, which can push frameUploadedBytes past the budget.
        rows = Math.max(rows, Math.min(ROWS_PER_STRIP, entry.uploadHeight - entry.uploadedRows));
        int top = entry.uploadedRows;
        ByteBuffer strip = pixels.duplicate();
        strip.position(top * rowBytes);
        strip.limit((top + rows) * rowBytes);

        entry.texture.upload(RhiTextureUploadDesc.createRegion2d(0, 0, top, width, rows, TextureFormat2.RGBA8_UNORM).build(), strip.slice());
        frameUploadedBytes += (long) rows * rowBytes;
        entry.uploadedRows += rows;
        if (entry.uploadedRows < entry.uploadHeight) {
            redrawRequested = true;
            // draw the kept version until the whole new image is uploaded
            return entry.previous;
        }
        // Last strip done: this frees the staged pixels and disposes the previous entry.
        entry.releasePixels();

        return entry;
    }

    // Scales the image to `shift` on a worker thread. Returns null while the scale is pending,
    // NO_PIXELS when it produced nothing, else the scaled pixels. When a reduced image one level
    // above `shift` was built on the way, it is handed to `image` if that is still current.
    @Nullable
    private static ByteBuffer startAsyncDownscale(
            DrawableImage image, Image bitmapSource, int shift, int width, int height
    ) {
        lookupKey.set(image.getSource(), image.getContentHash(), shift);
        PendingScale scaling = pendingScales.get(lookupKey);
        if (scaling != null) {
            scaling.lastUsedFrame = frameIndex;
            if (!scaling.future.isDone()) return null;
            pendingScales.remove(lookupKey);
            ByteBuffer pixels = scaling.future.getNow(null);
            Image reduced = scaling.reducedImage;
            if (reduced != null) {
                // hand the reduced base to the image: the next, smaller mip scales from it instead
                // of re-reading the full-resolution source
                if (image.getPixels() == bitmapSource && image.getPixelShift() < scaling.reduceTo) {
                    image.replacePixels(reduced, scaling.reduceTo,
                            (long) reduced.getWidth() * reduced.getHeight() * BYTES_PER_PIXEL);
                } else {
                    reduced.close();
                }
            }
            return pixels != null ? pixels : NO_PIXELS;
        }
        // The worker gets its own Image handle, closed in the finally block once scaling ends.
        Image held = copyImage(bitmapSource);

        CacheKey key = new CacheKey();
        key.set(image.getSource(), image.getContentHash(), shift);
        int kept = image.getPixelShift();
        // The intermediate is one level above the target. Example: kept 0 and shift 3 reduce a
        // 2048-wide source to 512, then scale it to 256.
        int reduceTo = shift - 1;
        int reducedWidth = Math.max(1, image.getWidth() >> reduceTo);
        int reducedHeight = Math.max(1, image.getHeight() >> reduceTo);
        // future is filled in before the entry is put into pendingScales, so readers never see it
        // null.
        PendingScale created = new PendingScale(null, frameIndex);
        created.reduceTo = reduceTo;
        CompletableFuture<ByteBuffer> future = FlowRasterWorkers.runAsync(() -> {
            try {
                Image half = reduceTo > kept
                        ? downscaleImage(held, reducedWidth, reducedHeight) : null;
                created.reducedImage = half;
                return readScaledPixels(half != null ? half : held, width, height);
            } finally {
                held.close();
            }
        }).exceptionally(throwable -> null);
        created.future = future;
        pendingScales.put(key, created);
        // Pruning starts past 16 entries and removes only finished scales unused for more than 600
        // frames.
        if (pendingScales.size() > 16) {
            pendingScales.values().removeIf(it -> {
                if (!it.future.isDone() || frameIndex - it.lastUsedFrame <= stale_frames_limit) return false;
                Image reduced = it.reducedImage;
                if (reduced != null) reduced.close();
                return true;
            });
        }

        return null;
    }

    private static void evict(CacheKey key, CacheEntry entry) {
        entries.remove(key);
        totalBytes -= entry.bytes;
        entry.dispose();
    }

    // Evicts past the byte budget, oldest-first, but never anything used this frame.
    private static void evictOverBudget() {
        Iterator<Map.Entry<CacheKey, CacheEntry>> iterator = entries.entrySet().iterator();
        while (totalBytes > CACHE_LIMIT_BYTES && iterator.hasNext()) {
            CacheEntry entry = iterator.next().getValue();
            // Iteration is least recent first, so the first entry used this frame ends the pass.
            if (entry.lastUsedFrame == frameIndex) break;

            iterator.remove();
            totalBytes -= entry.bytes;
            entry.dispose();
        }
    }

    void flush() {
    }

    // Recycles direct pixel buffers, up to POOL_LIMIT_BYTES in total.
    private static final ConcurrentLinkedQueue<ByteBuffer> bufferPool = new ConcurrentLinkedQueue<>();
    private static final AtomicLong pooledBytes = new AtomicLong();
    private static final long POOL_LIMIT_BYTES = 16 * 1024 * 1024;

    /** Hands out a direct buffer with exactly `bytes` remaining, reusing a pooled one of at most twice the size. */
    static ByteBuffer acquireBuffer(int bytes) {
        for (ByteBuffer pooled : bufferPool) {
            // Accepts capacities from bytes to twice bytes; a 1 MiB request takes a pooled 1 to 2
            // MiB buffer. remove must succeed because another thread may have taken the same
            // buffer.
            if (pooled.capacity() >= bytes && pooled.capacity() <= bytes * 2L && bufferPool.remove(pooled)) {
                pooledBytes.addAndGet(-pooled.capacity());
                pooled.clear();
                // The limit matches the request, so remaining() equals bytes even on a larger
                // buffer.
                pooled.limit(bytes);

                return pooled;
            }
        }
        return ByteBuffer.allocateDirect(bytes);
    }

    /**
     * Returns a buffer to the pool, or drops it when the pool is full.
     */
    static void releaseBuffer(ByteBuffer buffer) {
        // Adding first reserves the space atomically, so concurrent releases cannot both slip
        // under the limit.
        if (pooledBytes.addAndGet(buffer.capacity()) > POOL_LIMIT_BYTES) {
            pooledBytes.addAndGet(-buffer.capacity()); // over budget: let it be collected
            return;
        }
        bufferPool.add(buffer);
    }

    /**
     * A raster copy of the whole image, with its own handle, so the worker can use it after the
     * source is closed.
     */
    static Image copyImage(Image source) {
        try (Bitmap copy = new Bitmap()) {
            copy.allocPixels(source.getImageInfo());
            source.readPixels(copy);
            copy.setImmutable();
            return Image.makeRasterFromBitmap(copy);
        }
    }

    /**
     * Produces a reduced pixel copy of an image for lower mip levels.
     */
    @Nullable
    static Image downscaleImage(Image source, int width, int height) {
        ImageInfo imageInfo = new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
        try (Bitmap destination = new Bitmap()) {
            if (!destination.allocPixels(imageInfo)) return null;
            ByteBuffer destinationPixels = destination.peekPixels();
            try (Pixmap pixmap = destinationPixels == null ? null : Pixmap.make(imageInfo, destinationPixels, (int) destination.getRowBytes())) {
                // Any failure returns null, and the worker then scales straight from the held
                // source.
                if (pixmap == null || !source.scalePixels(pixmap, new FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR), false))
                    return null;
            }
            destination.setImmutable();

            return Image.makeRasterFromBitmap(destination);
        }
    }

    /**
     * Scales an image into a pooled direct RGBA buffer.
     */
    @Nullable
    static ByteBuffer readScaledPixels(Image image, int width, int height) {
        ImageInfo imageInfo = new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
        ByteBuffer pixels = acquireBuffer(width * height * BYTES_PER_PIXEL);
        try (Pixmap destination = Pixmap.make(imageInfo, pixels, width * BYTES_PER_PIXEL)) {
            if (image.scalePixels(destination, new FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR), false)) {
                return pixels;
            }
            return null;
        }
    }

    // True when the image memory exposes its native RGBA buffer directly.
    static boolean canBorrowPixels(Image image) {
        ImageInfo info = image.getImageInfo();
        if (info.getColorType() != ColorType.RGBA_8888 || info.getColorAlphaType() != ColorAlphaType.UNPREMUL)
            return false;

        ByteBuffer pixels = image.peekPixels();
        // Capacity must be exactly width*height*4. Strip offsets assume tightly packed rows of
        // width*BYTES_PER_PIXEL.
        return pixels != null && pixels.capacity() == image.getWidth() * image.getHeight() * BYTES_PER_PIXEL;
    }

    // Fallback for sources that refuse direct access: one temporary heap copy, then direct.
    @Nullable
    private static ByteBuffer readPixelsCopy(Image image, int width, int height) {
        try (Bitmap bitmap = new Bitmap()) {
            if (!bitmap.allocPixels(new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL))
                    || !image.readPixels(bitmap, 0, 0)) {
                return null;
            }
            byte[] bytes = bitmap.readPixels();
            if (bytes == null) return null;

            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
            buffer.put(bytes).flip();

            return buffer;
        }
    }

    @Override
    public void close() {
    }

    static long getTotalBytes() {
        return totalBytes;
    }

    // Identity for a cache entry: the source, the content hash, and the mip shift.
    static final class CacheKey {
        private String source = "";
        private long contentHash;
        private int shift;

        void set(String source, long contentHash) {
            set(source, contentHash, 0);
        }

        void set(String source, long contentHash, int shift) {
            this.source = source;
            this.contentHash = contentHash;
            this.shift = shift;
        }

        @Override
        public boolean equals(Object other) {
            // shift is part of equality, so a key set with two arguments matches only shift-0
            // keys.
            return other instanceof CacheKey o && o.contentHash == contentHash
                    && o.shift == shift && o.source.equals(source);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * source.hashCode() + Long.hashCode(contentHash)) + shift;
        }
    }

    // An off-thread downscale. reducedImage is the intermediate image at `reduceTo`, written by the
    // worker and read once the future completes.
    static final class PendingScale {
        CompletableFuture<ByteBuffer> future;
        long lastUsedFrame;
        /**
         * Written on the worker thread and read on the frame thread.
         */
        @Nullable
        volatile Image reducedImage;
        int reduceTo;

        PendingScale(@Nullable CompletableFuture<ByteBuffer> future, long lastFrame) {
            this.future = future;
            this.lastUsedFrame = lastFrame;
        }
    }

    // A cached mip texture, plus whatever is still needed to finish uploading it: `pixels` is set
    // until the last strip reaches the GPU, and `previous` is drawn in the meantime.
    static final class CacheEntry {
        final RhiTexture texture;
        final int sourceWidth;
        final int sourceHeight;
        final long bytes;
        long lastUsedFrame;
        // mip level of the upload texture; 0 = full resolution
        int shift;
        int uploadWidth;
        int uploadHeight;
        @Nullable
        ByteBuffer pixels;
        // whether `pixels` goes back to the buffer pool when released
        boolean pixelsOwned;
        // rows uploaded to the GPU so far, from the top
        int uploadedRows;
        // the replaced entry, disposed once this one is fully uploaded
        @Nullable
        CacheEntry previous;

        CacheEntry(RhiTexture texture, int sourceWidth, int sourceHeight, long bytes) {
            this.texture = texture;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            this.bytes = bytes;
        }

        /**
         * Drops the staged pixels and disposes the previous entry.
         */
        void releasePixels() {
            if (pixels != null && pixelsOwned) releaseBuffer(pixels);
            pixels = null;
            if (previous != null) {
                previous.dispose();
                previous = null;
            }
        }

        void dispose() {
            releasePixels();
            TextureBudget.track(this.texture);
        }
    }

    // RGBA8
    private static final int BYTES_PER_PIXEL = 4;
    // downscaling stops before a side drops below this
    private static final int MIN_DIMENSION = 64;
    // minimum rows uploaded per strip
    private static final int ROWS_PER_STRIP = 32;
}
