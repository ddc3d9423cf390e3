package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * One cached image. Its pixels are visible only while READY, and it notifies listeners when it
 * reaches READY or FAILED.
 */
@ProfileClass
public final class DrawableImage {
    public enum LoadState { LOADING, READY, FAILED }

    private final FlowImageCache cache;
    private final String source;
    private final List<Runnable> listeners = new ArrayList<>(1);

    /**
     * Shared by all images. Buffers released off the render thread wait here until
     * drainPendingClose closes them.
     */
    private static final Queue<AutoCloseable> pendingClose = new ConcurrentLinkedQueue<>();

    // READY is set last, after the pixels and dimensions have been stored.
    private volatile LoadState state = LoadState.LOADING;
    private volatile int width;
    private volatile int height;
    private long byteSize;
    private volatile long contentHash;
    @Nullable
    private AutoCloseable pixels;

    // Downscale shift of the current pixels; only raised by a refined decode.
    private volatile int pixelShift;

    int loadAttempts;
    int generation;
    long sizeBytes;

    DrawableImage(FlowImageCache cache, String source) {
        this.cache = cache;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public LoadState getState() {
        return state;
    }

    public boolean isReady() {
        return state == LoadState.READY;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    long getByteSize() {
        return byteSize;
    }

    /**
     * Content hash stored on a successful load (0 until the first one).
     */
    @ApiStatus.Internal
    public long getContentHash() {
        return contentHash;
    }

    /**
     * The decoded pixels, or {@code null} while this image is not READY.
     */
    @ApiStatus.Internal
    @Nullable
    public synchronized AutoCloseable getPixels() {
        // Read under the same lock that markLoaded, replacePixels and releasePixels write under,
        // so a FAILED image never hands out its old buffer.
        return state == LoadState.READY ? pixels : null;
    }

    /** Downscale shift of the current pixels. */
    @ApiStatus.Internal
    public int getPixelShift() {
        return pixelShift;
    }

    /**
     * Swaps in a decode with a higher shift while READY; otherwise the given buffer is closed. The
     * previous buffer is closed right away on the render thread, else queued for
     * {@link #drainPendingClose()}.
     */
    @ApiStatus.Internal
    public synchronized void replacePixels(AutoCloseable reduced, int shift, long reducedBytes) {
        // Only a strictly higher shift replaces the current pixels. A rejected buffer is closed
        // here, so the caller must not reuse it.
        if (state != LoadState.READY || shift <= pixelShift) {
            FlowImageCache.closePixels(reduced);
            return;
        }
        AutoCloseable previous = pixels;
        // Account for the size difference of the new buffer.
        cache.addPendingBytes(reducedBytes - byteSize);
        pixels = reduced;
        pixelShift = shift;
        byteSize = reducedBytes;
        if (RenderTask.isRenderThread()) {
            FlowImageCache.closePixels(previous);
        } else {
            pendingClose.add(previous);
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void release() {
        cache.release(this);
    }

    void markLoaded(int width, int height, long byteSize, AutoCloseable pixels, long contentHash) {
        markLoaded(width, height, byteSize, pixels, contentHash, 0);
    }

    void markLoaded(int width, int height, long byteSize, AutoCloseable pixels, long contentHash, int pixelShift) {
        synchronized (this) {
            // State is written last so that a reader who sees READY through the volatile field
            // also sees these values. A full load resets the shift (0 by default).
            this.pixelShift = pixelShift;
            this.width = width;
            this.height = height;
            this.byteSize = byteSize;
            this.pixels = pixels;
            this.contentHash = contentHash;
            state = LoadState.READY;
        }
        // Runs outside the lock, so listeners may call back into this image.
        notifyListeners();
    }

    void markFailed() {
        state = LoadState.FAILED;
        notifyListeners();
    }

    void markLoading() {
        state = LoadState.LOADING;
    }

    /**
     * Drops the decoded pixels and marks this image FAILED. Off the render thread the pixels are queued
     * on {@link #pendingClose} instead of being closed. Returns the byte size that was held.
     */
    long releasePixels() {
        AutoCloseable closing;
        long bytes;
        synchronized (this) {
            closing = pixels;
            bytes = byteSize;
            pixels = null;
            byteSize = 0;
            // Marking FAILED together with clearing pixels makes getPixels return null from here
            // on.
            state = LoadState.FAILED;
        }
        // Nothing to close, but the recorded size is still returned to the caller.
        if (closing == null) return bytes;
        if (RenderTask.isRenderThread()) {
            FlowImageCache.closePixels(closing);
        } else {
            pendingClose.add(closing);
        }
        return bytes;
    }

    /** Closes pixel buffers that were queued off the render thread. */
    public static void drainPendingClose() {
        AutoCloseable closing;
        while ((closing = pendingClose.poll()) != null) {
            FlowImageCache.closePixels(closing);
        }
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (Runnable listener : listeners.toArray(new Runnable[0])) {
            listener.run();
        }
    }
}
