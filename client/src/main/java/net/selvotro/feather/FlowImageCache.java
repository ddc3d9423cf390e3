package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.github.humbleui.skija.Image;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.SerialDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * LRU cache of decoded {@link DrawableImage} sources with two-tier byte eviction.
 * Once referenced entries fall idle, the cache evicts the least recently used entries until it fits
 * {@link #getIdleBudget()}; an incoming image that would push it over {@link #getHardCap()} instead first
 * reduces already-cached candidate images starting with the largest. A candidate is eligible only when
 * reducing it still leaves 256px on the shortest edge; after that, the incoming image is halved up to
 * twice and dropped if it still does not fit. Failed loads are retried with backoff while transient.
 * <p>
 * Load results are delivered on the completion executor. {@link #close()} may run while loads are
 * still pending; their pixels are then released.
 */
@ProfileClass
public final class FlowImageCache implements AutoCloseable {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("FlowImageCache");

    public static final long DEFAULT_IDLE_BUDGET = 48L * 1024 * 1024;
    public static final long DEFAULT_HARD_CAP = 160L * 1024 * 1024;

    // Idle entries kept before they are evicted regardless of their bytes.
    static final int MAX_ENTRIES = 256;

    // Max halvings applied to an image.
    static final int MAX_REDUCE_SHIFT = 2;
    // Min image size which reducer is allowed to shrink resolution of.
    static final int MIN_REDUCED_SIZE = 256;

    // Retry backoff bounds.
    static final long RETRY_BASE_MILLIS = 2_000;
    static final long RETRY_MAX_MILLIS = 60_000;
    // Max number of non-successful loads until the image is permanently considered failed.
    static final int MAX_RETRIES = 6;
    private static final Set<String> reportedFailures = ConcurrentHashMap.newKeySet();
    private static final int MAX_REPORTED_FAILURES = 1024;

    private final ImageLoader loader;
    private final Executor completionExecutor;
    private final long idleBudget;
    private final long hardCap;
    private final LongSupplier clock;
    // Null disables retry scheduling.
    private final @Nullable Scheduler retryScheduler;

    // Access-order, so get() moves entries to the end. Eviction walks from the eldest.
    private final LinkedHashMap<String, DrawableImage> entries = new LinkedHashMap<>(64, 0.75f, true);
    private long totalBytes;
    private final AtomicLong pendingBytes = new AtomicLong();
    // Entries currently at zero references, for cheap LRU walking decisions.
    private int idleCount;
    private volatile boolean closed;

    // Decoded results awaiting completion-executor delivery. close() drains them so that each
    // result's pixels are closed exactly once.
    private final Set<ImageLoader.DecodedImage> undelivered = ConcurrentHashMap.newKeySet();
    // Pending retry backoff timers.
    private final CompositeDisposable timers = new CompositeDisposable();
    // Loads issued but not complete, for cancelling on close.
    private final Set<CompletableFuture<ImageLoader.DecodedImage>> pendingLoads = ConcurrentHashMap.newKeySet();

    public FlowImageCache(ImageLoader loader, Executor completionExecutor) {
        this(loader, completionExecutor, DEFAULT_IDLE_BUDGET, DEFAULT_HARD_CAP);
    }

    public FlowImageCache(
        ImageLoader loader, Executor completionExecutor, long idleBudget, long hardCap) {
        this(loader, completionExecutor, idleBudget, hardCap, Platform2::millis, Schedulers.computation());
    }

    FlowImageCache(
        ImageLoader loader, Executor completionExecutor, long idleBudget, long hardCap,
        LongSupplier clock) {
        this(loader, completionExecutor, idleBudget, hardCap, clock, null); // when no scheduler is passed, retry backoff path never fires.
    }

    FlowImageCache(
        ImageLoader loader, Executor completionExecutor, long idleBudget, long hardCap,
        LongSupplier clock, @Nullable Scheduler retryScheduler) {
        this.clock = clock;
        this.retryScheduler = retryScheduler;

        this.loader = loader;
        this.completionExecutor = completionExecutor;
        this.idleBudget = idleBudget;
        this.hardCap = hardCap;
    }

    /**
     * Returns a texture for the image source, creating and loading it when not already cached.
     * The returned texture is always non-null, but only renderable once {@link DrawableImage#isReady()}.
     * The caller owns exactly one reference, returned with {@link #release}.
     *
     * @param source image source
     * @return the acquired texture
     */
    public DrawableImage acquire(String source) { // failed loads whose backoff has elapsed are retried here
        // loadAttempts counts the references held: acquire adds one and release removes one. Zero
        // means idle.
        DrawableImage image = entries.get(source);
        if (image == null) {
            image = new DrawableImage(this, source);
            entries.put(source, image);
            startLoad(image);
        } else {
            // A cached entry at zero references was counted idle. Acquiring it makes it held
            // again.
            if (image.loadAttempts == 0) {
                idleCount--;
            }
            retryIfDue(image);
        }
        // A new entry starts at zero and is never counted idle, because it is held from the start.
        image.loadAttempts++;
        return image;
    }

    /**
     * Restarts a failed load once its backoff delay has elapsed.
     * The entry must still belong to this cache.
     *
     * @return whether a retry load was started.
     */
    public boolean retryIfDue(DrawableImage image) {
        // generation counts transient failures: 0 after success, MAX_RETRIES after a permanent
        // failure. An entry that was evicted or replaced no longer matches entries.get.
        if (closed || image.getState() != DrawableImage.LoadState.FAILED
            || entries.get(image.getSource()) != image
            || image.generation == 0 || image.generation >= MAX_RETRIES
            || clock.getAsLong() < image.sizeBytes) { // sizeBytes carries the earliest retry time while FAILED
            return false;
        }
        // Marked LOADING before the load starts, so evict skips it and later calls see a
        // non-FAILED state.
        image.markLoading();
        startLoad(image);
        return true;
    }

    /** Returns a reference to the cache. */
    void release(DrawableImage image) {
        if (image.loadAttempts <= 0) {
            LOG.warn("Released {} more often than acquired", image.getSource());
            return;
        }
        image.loadAttempts--;
        // Only entries still in the map count as idle. A texture evicted while held does not
        // change idleCount when released.
        if (image.loadAttempts <= 0 && entries.get(image.getSource()) == image) {
            idleCount++;
            evict(idleBudget); // fit in quota if was over budget
        }
    }

    /**
     * The total byte weight of cached image data.
     *
     * @return bytes allocated
     */
    public long getTotalBytes() {
        flushPendingBytes();
        return totalBytes;
    }

    private void flushPendingBytes() {
        // pendingBytes is atomic so deltas can come from any thread. They reach totalBytes only
        // when flushed here.
        totalBytes += pendingBytes.getAndSet(0);
    }

    public long getIdleBudget() {
        return idleBudget;
    }

    public long getHardCap() {
        return hardCap;
    }

    public int size() {
        return entries.size();
    }

    private void startLoad(DrawableImage image) {
        String source = image.getSource();
        var pending = loader.load(source);
        pendingLoads.add(pending);
        // close() may have run before this load registered in pendingLoads, so
        // cancel it here.
        if (closed) pending.cancel(false);

        pending.whenComplete((decoded, error) -> {
            pendingLoads.remove(pending);
            // With no decoded result there are no pixels to release.
            if (decoded == null && closed) { // cancelled or failed after close()
                return;
            }

            // Track the result until delivery so close() can release its pixels if it runs first.
            if (decoded != null) {
                undelivered.add(decoded);
                // close() may have drained undelivered before this add; release the pixels here.
                if (closed) {
                    closeDecoded(decoded);
                    return;
                }
            }
            try { // the executor may have shut down; the pixels are released then.
                completionExecutor.execute(() -> {
                    // Removing from undelivered hands over the pixels. Whichever of this task and
                    // close() removes first owns them, so they are closed exactly once.
                    if (decoded != null && !undelivered.remove(decoded))
                        return; // Already released by close().
                    onLoadComplete(image, decoded, error);
                });
            } catch (RejectedExecutionException ignored) {
                if (decoded != null) closeDecoded(decoded);
            }
        });
    }

    // Decides whether a failed load is worth retrying (socket timeouts, dropped connections, unknown hosts,
    // route failures, 5xx / 429 responses).
    static boolean isTransient(@Nullable Throwable error) {
        // The walk stops when a cause reports itself as its own cause.
        for (Throwable cause = error; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
            if (cause instanceof SocketTimeoutException || cause instanceof SocketException
                || cause instanceof UnknownHostException
                || cause instanceof FrontendApi.RouteException) {
                return true;
            }

            // IO errors carrying an HTTP 5xx or 429 status
            String message = cause.getMessage();
            if (cause instanceof IOException && message != null
                && (message.startsWith("HTTP 5") || message.startsWith("HTTP 429"))) {
                return true;
            }
        }
        return false;
    }

    // Logs the first load failure of a source at warn with the exception type and message,
    // and further failures of the same source at debug.
    static void logLoadFailure(String source, Throwable error) {
        // Unwraps one CompletionException layer so the logged type is the underlying failure.
        Throwable cause = error instanceof CompletionException && error.getCause() != null
            ? error.getCause() : error;
        String reason = cause.getClass().getSimpleName() + ": " + cause.getMessage();
        // At most 1024 sources are remembered. Past that, every failure logs at debug.
        if (reportedFailures.size() < MAX_REPORTED_FAILURES && reportedFailures.add(source)) {
            LOG.warn(
                "Failed to load image {} ({}){}", source, reason,
                isTransient(error) ? ", retrying with backoff" : "");
        } else {
            LOG.debug("Failed to load image {} again ({})", source, reason);
        }
    }

    private void closeDecoded(ImageLoader.DecodedImage decoded) {
        if (undelivered.remove(decoded)) {
            closePixels(decoded.getPixels());
        }
    }

    // Default reducer, for Skija images
    static final Reducer DEFAULT_REDUCER = (pixels, width, height) ->
        pixels instanceof Image src ? ImageDecoder.scaleTo(src, width, height) : null;

    private Reducer reducer = DEFAULT_REDUCER;

    // Replaces the reducer used for later reductions.
    void setReducer(Reducer reducer) {
        this.reducer = reducer;
    }

    // Whether an image can be scaled down by another halving of its size.
    // Shift counts the halvings already applied, so the next step produces half
    // of the smallest current edge, truncated to an integer.
    static boolean canReduce(int width, int height, int shift) {
        // Example: 1024x768 at shift 0 gives 512x384, minimum 384 ≥ 256, so true. At shift 1 it
        // would give 256x192, so false. At most two halvings ever apply.
        return shift < MAX_REDUCE_SHIFT
            && Math.min(width >> (shift + 1), height >> (shift + 1)) >= MIN_REDUCED_SIZE;
    }

    // The largest ready image above minBytes that could still be halved (idle or not).
    private @Nullable DrawableImage findLargestReducible(long minBytes,
        @Nullable Set<DrawableImage> skip) {
        DrawableImage largest = null;
        for (DrawableImage candidate : entries.values()) {
            // skip holds entries whose reduction failed this round, so the cap loop cannot pick
            // the same one forever.
            if (!candidate.isReady() || candidate.getByteSize() <= minBytes
                || (skip != null && skip.contains(candidate))
                || !canReduce(candidate.getWidth(), candidate.getHeight(),
                    candidate.getPixelShift())) {
                continue;
            }
            // Strictly greater: among equal sizes the first in access order is kept.
            if (largest == null || candidate.getByteSize() > largest.getByteSize()) {
                largest = candidate;
            }
        }
        return largest;
    }

    // Halves an already cached image's resolution again. Returns false when it cannot be
    // done (no pixels, or the reducer gives no result) — the texture stays as it was.
    private boolean reduceImage(DrawableImage image) {
        synchronized (image) {
            AutoCloseable current = image.getPixels();
            if (current == null) {
                return false;
            }
            int shift = image.getPixelShift() + 1;
            int width = Math.max(1, image.getWidth() >> shift);
            int height = Math.max(1, image.getHeight() >> shift);
            AutoCloseable smaller = reducer.reduce(current, width, height);
            if (smaller == null) {
                return false;
            }
            // Bytes assume 4 per pixel. Example: 2048x1024 at shift 1 is 1024x512x4 = 2,097,152.
            image.replacePixels(smaller, shift, (long) width * height * 4);
        }
        // Folds pending byte changes into totalBytes so the cap loop re-checks the current weight.
        flushPendingBytes();
        return true;
    }

    private void onLoadComplete(
        DrawableImage image, ImageLoader.@Nullable DecodedImage decoded,
        @Nullable Throwable error) {
        // Not live when closed, or when the entry was evicted or replaced while loading.
        boolean live = !closed && entries.get(image.getSource()) == image;
        if (decoded == null) {
            if (error != null) {
                logLoadFailure(image.getSource(), error);
            }
            if (live) {
                // Transient failures retry with increasing delay, others mark the image
                // failed for good.
                image.generation = isTransient(error) ? image.generation + 1 : MAX_RETRIES;
                image.sizeBytes =
                    image.generation >= MAX_RETRIES ? Long.MAX_VALUE // never retried
                        : clock.getAsLong() + Math.min(RETRY_MAX_MILLIS,
                            RETRY_BASE_MILLIS << Math.min(image.generation - 1, 16)); // base * 2^(generation - 1), capped
                image.markFailed();
                scheduleRetry(image);
            }
            return;
        }
        // A success resets the transient failure count.
        image.generation = 0;
        if (!live) {
            closePixels(decoded.getPixels());
            return;
        }

        if (totalBytes + decoded.getByteSize() > hardCap) {
            // Floored at 0 so that an image larger than the whole cap evicts every idle entry,
            // rather than passing a negative target.
            evict(Math.max(0, hardCap - decoded.getByteSize()));
        }

        AutoCloseable pixels = decoded.getPixels();
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        long bytes = decoded.getByteSize();

        // Still over the cap after evicting: halve the largest reducible cached image first,
        // and only when none is left, halve the incoming one.
        int shift = 0;
        Set<DrawableImage> unreducible = null;
        // Passing bytes as minBytes means only cached images larger than the incoming one are
        // reduced.
        while (totalBytes + bytes > hardCap) {
            DrawableImage largest = findLargestReducible(bytes, unreducible);
            if (largest != null) {
                if (!reduceImage(largest)) {
                    if (unreducible == null) {
                        unreducible = Collections.newSetFromMap(new IdentityHashMap<>());
                    }
                    unreducible.add(largest);
                }
                // Re-tests the cap whether or not the reduction worked. Each success raises that
                // image's shift, and each failure lands in unreducible, so the loop ends.
                continue;
            }

            if (!canReduce(width, height, shift)) { // whether the incoming image can be halved once more
                LOG.warn("Image cache over its {} byte cap, dropping {}", hardCap,
                    image.getSource());
                closePixels(pixels);
                image.markFailed();
                return;
            }
            shift++;
            // Example: a 2048x2048 image (16 MiB) at shift 1 counts as 1024x1024x4 = 4 MiB.
            bytes = (long) Math.max(1, width >> shift) * Math.max(1, height >> shift) * 4;
        }
        if (shift > 0) {
            AutoCloseable smaller = reducer.reduce(pixels, Math.max(1, width >> shift),
                Math.max(1, height >> shift));
            // The full-size pixels are closed whether or not the reduction succeeded.
            closePixels(pixels);
            if (smaller == null) {
                image.markFailed();
                return;
            }
            pixels = smaller;
        }

        totalBytes += bytes;
        // The original width and height are stored with the shift, so the reduced size follows
        // from both.
        image.markLoaded(decoded.getWidth(), decoded.getHeight(), bytes, pixels,
            decoded.getContentHash(),
            shift);
        // Every reference was released before the load finished.
        if (image.loadAttempts == 0) { // nobody holds it any more
            evict(idleBudget); // fit in quota if was over budget
        }
    }

    void addPendingBytes(long delta) {
        pendingBytes.addAndGet(delta);
    }

    private void scheduleRetry(DrawableImage image) {
        if (retryScheduler == null || image.sizeBytes == Long.MAX_VALUE) {
            return;
        }
        long delay = Math.max(0, image.sizeBytes - clock.getAsLong()) + 1; // ceil
        SerialDisposable timer = new SerialDisposable();
        // A disposed CompositeDisposable rejects add and disposes the timer.
        if (!timers.add(timer)) {
            return; // disposed by close()
        }
        timer.replace(retryScheduler.scheduleDirect(() -> {
            // The fired timer removes itself so timers does not grow.
            timers.delete(timer);
            if (closed) return;
            try {
                completionExecutor.execute(() -> { // retry on the completion executor
                    // Retries only while someone still holds a reference.
                    if (image.loadAttempts > 0) retryIfDue(
                        image);
                });
            } catch (RejectedExecutionException ignored) {
            }
        }, delay, TimeUnit.MILLISECONDS));
    }

    // Removes idle entries in access order, until both bytes and idle count are within their limits.
    private void evict(long targetBytes) {
        flushPendingBytes();
        Iterator<DrawableImage> iterator = entries.values().iterator();
        // Held and loading entries are skipped, so the loop may end above targetBytes once the
        // iterator runs out.
        while (iterator.hasNext()
            && (totalBytes > targetBytes || idleCount > MAX_ENTRIES)) {
            DrawableImage image = iterator.next();
            // Entries still loading are not evictable.
            if (image.loadAttempts <= 0 && image.getState() != DrawableImage.LoadState.LOADING) {
                iterator.remove();
                idleCount--;
                // The value returned by releasePixels is what leaves totalBytes.
                totalBytes -= image.releasePixels();
            }
        }
    }

    @Override
    public void close() {
        // Repeated close calls do nothing. closed is volatile so loader callbacks see it.
        if (closed) {
            return;
        }
        closed = true;
        // Timers go first so no retry is queued during shutdown.
        timers.dispose();
        for (var pending : pendingLoads) {
            pending.cancel(false);
        }
        pendingLoads.clear();

        // closeDecoded removes each result before closing it, so a racing delivery task finds it
        // gone.
        for (ImageLoader.DecodedImage decoded : undelivered) closeDecoded(decoded);

        // Release all cached pixels
        for (DrawableImage image : entries.values()) {
            image.releasePixels();
        }
        entries.clear();
        totalBytes = 0;
        idleCount = 0;
    }

    static void closePixels(@Nullable AutoCloseable closeable) {
        // Close errors are logged, not thrown, so one failure does not stop the release loops in
        // close().
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LOG.error("Failed to close image pixels", e);
        }
    }

    // Produces a smaller copy of the given decoded pixels, or null when it cannot.
    @FunctionalInterface
    interface Reducer {

        @Nullable
        AutoCloseable reduce(AutoCloseable pixels, int width, int height);
    }
}
