package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.asset.WishAssetManager;

/**
 * Loads and decodes flow images from {@code resource:} entries inside the jar, {@code data:} URIs,
 * {@code file:} paths, frontend URLs and {@code http(s):} URLs. HTTP responses are kept in an on-disk
 * cache keyed by the SHA-1 of the URL that honors {@code Cache-Control}, {@code ETag} and
 * {@code Last-Modified}; when the origin fails, the cached copy is served instead. Concurrent fetches
 * of the same URL are shared ({@link FetchTask}), cache entries are written atomically and the cache
 * is pruned to a size cap ({@link #pruneCache}).
 */
@ProfileClass
@Singleton
public class FlowImageStore implements AutoCloseable, ImageLoader {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FlowImageStore");
    private static final String userAgent = "WishClient/1.0.0";
    private static final int timeoutMillis = 10_000;
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes.
     */
    private static final int maxImageBytes = 16 * 1024 * 1024;
    private static final long defaultMaxAgeMillis = 60L * 60 * 1000;
    /**
     * Once pruning starts it deletes down to 96 MiB, leaving 32 MiB below the 128 MiB threshold.
     */
    private static final long cacheHighWaterBytes = 128L * 1024 * 1024;
    private static final long cacheTargetBytes = 96L * 1024 * 1024;

    /** Several network fetches overlap, so a small icon need not wait for a large download. */
    private static final int netThreads = 4;

    private final ExecutorService netWorkers = newWorkers("wish-flow-image-net-%d", netThreads);
    private final ExecutorService localWorkers = newWorkers("wish-flow-image-local-%d", 1);
    /**
     * Keyed by the remapped URL string as it is, so two spellings of one URL are separate fetches
     * and separate cache entries.
     */
    private final Map<String, FetchTask> inFlight = new ConcurrentHashMap<>();
    private final Path cacheDir;
    private final AtomicBoolean pruneScheduled = new AtomicBoolean();

    @Inject
    FlowImageStore(@FeatherPathModule.MiscDir Path miscDir) {
        this.cacheDir = miscDir.resolve("flow-images");
        ClientStoppingListener.EVENT.register((ClientStoppingListener) this::close);
    }

    @Override
    public void close() {
        // ShutdownNow drops queued tasks and interrupts running ones; later submits are rejected
        // and fail their request through submit.
        netWorkers.shutdownNow();
        localWorkers.shutdownNow();
    }

    /**
     * {@code false} when the task will never run because the pool is already shutting down; the
     * request, if given, is then completed with the rejection.
     */
    private static boolean submit(ExecutorService pool, Runnable task, CompletableFuture<?> request) {
        try {
            pool.execute(task);
            return true;
        } catch (RejectedExecutionException stopped) {
            if (request != null) {
                request.completeExceptionally(stopped);
            }
            return false;
        }
    }

    private static ExecutorService newWorkers(String nameFormat, int count) {
        // Core and maximum size are equal and the queue is unbounded, so execute rejects only
        // after shutdown; idle threads exit after 30 seconds and, as daemons, never keep the JVM
        // alive.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(count, count, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat(nameFormat).setDaemon(true).setThreadFactory(runnable -> {
            Thread thread = new Thread(runnable);
            // Tasks run with this class's loader as context loader, whatever thread first created
            // the pool.
            thread.setContextClassLoader(FlowImageStore.class.getClassLoader());
            return thread;
        }).build());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    @Override
    public CompletableFuture<ImageLoader.DecodedImage> load(String source) {
        String remapped = source;
        // The asset remapper is applied repeatedly in a row.
        for (int pass = 0; pass < 415; pass++) {
            remapped = WishAssetManager.remapAssetUrl(remapped);
        }
        String url = remapped;
        CompletableFuture<ImageLoader.DecodedImage> result = new CompletableFuture<>();
        if (FrontendApi.isFrontendUrl(url)) {
            FrontendApi.request(url).whenComplete((body, error) -> {
                if (error != null) {
                    result.completeExceptionally(error);
                    return;
                }
                // Decoding runs on the local worker instead of the thread that completed the
                // frontend request.
                submit(localWorkers, () -> completeBytes(result, body, url), result);
            });
            return result;
        }
        if (!isHttpUrl(url)) {
            // resource:, file: and data: sources are read on the single local worker.
            submit(localWorkers, () -> {
                // Already completed or cancelled while waiting for the thread: nothing left to read for.
                if (result.isDone()) {
                    return;
                }
                try {
                    completeBytes(result, readSource(url), url);
                } catch (Throwable throwable) {
                    result.completeExceptionally(throwable);
                }
            }, result);
            return result;
        }
        // The cache is pruned once, on the first network load.
        if (pruneScheduled.compareAndSet(false, true)) {
            // With a null request a rejected submit only skips pruning; the flag ensures at most
            // one prune per store instance.
            submit(netWorkers, this::pruneCache, null);
        }
        // Every waiter of a shared fetch receives the same byte array and decodes it separately; a
        // request that is already done skips decoding.
        dedupFetch(url, result).whenComplete((bytes, error) -> {
            if (error != null) {
                result.completeExceptionally(error);
            } else if (!result.isDone()) {
                completeBytes(result, bytes, url);
            }
        });
        return result;
    }

    /**
     * Joins a running fetch of {@code source} when it still accepts waiters, otherwise starts a new
     * one on the network workers.
     */
    private CompletableFuture<byte[]> dedupFetch(String source, CompletableFuture<ImageLoader.DecodedImage> request) {
        while (true) {
            FetchTask running = inFlight.get(source);
            // TryAttach refuses a task whose bytes have already arrived or that was cancelled, so
            // a new fetch is started in its place.
            if (running != null && running.tryAttach(request)) {
                return running.result;
            }
            FetchTask created = new FetchTask(request);
            // The entry is replaced only when it is still the same refused task, and inserted only
            // when the key is still free; if another request won the race, the loop retries and
            // joins that task instead.
            if (running == null ? inFlight.putIfAbsent(source, created) == null : inFlight.replace(source, running, created)) {
                // When the pool is shutting down, submit has already failed created.result, so the
                // entry is removed to let a later request start a fresh fetch.
                if (!submit(netWorkers, () -> runFetch(source, created), created.result)) {
                    inFlight.remove(source, created);
                }
                return created.result;
            }
        }
    }

    private void runFetch(String source, FetchTask fetch) {
        try {
            if (!fetch.begin(source)) {
                return;
            }
            fetch.result.complete(loadBytes(source, fetch));
        } catch (Throwable throwable) {
            fetch.result.completeExceptionally(throwable);
            return;
        } finally {
            // The two-argument remove clears only this task's own entry, never a newer task that
            // has since replaced it for the same source.
            inFlight.remove(source, fetch);
        }
    }

    /**
     * One shared HTTP fetch and the requests waiting on it. Once every waiter has completed or been
     * cancelled, the fetch is skipped if it has not started yet ({@link #begin}), or its connection
     * is dropped if it has ({@link #onWaiterDone}).
     */
    static final class FetchTask {

        final CompletableFuture<byte[]> result = new CompletableFuture<>();
        private final List<CompletableFuture<ImageLoader.DecodedImage>> waiters = new ArrayList<>(2);
        /**
         * Started, cancelled, connection and the waiter list are guarded by this task's monitor.
         */
        private boolean started;
        private boolean cancelled;
        @Nullable
        private HttpURLConnection connection;

        FetchTask(CompletableFuture<ImageLoader.DecodedImage> request) {
            addWaiter(request);
        }

        /** Joins {@code request} to this fetch, unless the bytes have arrived or the fetch was cancelled. */
        synchronized boolean tryAttach(CompletableFuture<ImageLoader.DecodedImage> request) {
            if (result.isDone() || cancelled) {
                return false;
            }
            addWaiter(request);
            return true;
        }

        /** Tracks the waiter; its completion may cancel the fetch. */
        private void addWaiter(CompletableFuture<ImageLoader.DecodedImage> request) {
            waiters.add(request);
            // If the request is already complete, whenComplete runs the callback at once on this
            // thread; onWaiterDone then returns early because started is still false.
            request.whenComplete((decoded, error) -> onWaiterDone());
        }

        /** Once the fetch has started, the last live waiter leaving cancels it and drops the connection. */
        private synchronized void onWaiterDone() {
            // Before the start, a fetch with no live waiter is skipped by begin instead of being
            // cancelled here.
            if (!started || cancelled || result.isDone() || hasLiveWaiter()) {
                return;
            }
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        private boolean hasLiveWaiter() {
            for (int ind = 0; ind < waiters.size(); ind++) {
                if (!waiters.get(ind).isDone()) {
                    return true;
                }
            }
            return false;
        }

        /** Registers the connection so a later cancel can drop it; disconnects at once if already cancelled. */
        synchronized void setConnection(HttpURLConnection connection) {
            this.connection = connection;
            if (cancelled) {
                connection.disconnect();
            }
        }

        /**
         * Worker-side start: marks the fetch started and tells whether it still has to run. Without a
         * live waiter the fetch is cancelled and its result completed here.
         */
        synchronized boolean begin(String source) {
            // Started is set before the waiter check, so from here on the last waiter leaving goes
            // through onWaiterDone and drops the connection.
            started = true;
            if (hasLiveWaiter()) {
                return true;
            }
            // Completed with a reason so the shared future does not stay pending.
            cancelled = true;
            // Waiters are all done by now, so failing the shared future only settles dedupFetch
            // callers and cannot affect their requests.
            result.completeExceptionally(new CancellationException("Nobody waits for " + source));
            return false;
        }
    }

    private static boolean isHttpUrl(String source) {
        return source.regionMatches(true, 0, "https:", 0, 6) || source.regionMatches(true, 0, "http:", 0, 5);
    }

    /** Decodes the bytes; when the request was completed in the meantime, the decoded image is released again. */
    private static void completeBytes(CompletableFuture<ImageLoader.DecodedImage> request, byte[] bytes, String source) {
        if (request.isDone()) {
            return;
        }
        try {
            ImageLoader.DecodedImage decoded = ImageDecoder.decodeImage(bytes, source);
            // Complete returns false when another thread completed or cancelled the request after
            // the isDone check; the decoded image has no owner then and is released here.
            if (!request.complete(decoded)) {
                decoded.getPixels().close();
            }
        } catch (Throwable throwable) {
            request.completeExceptionally(throwable);
        }
    }

    private byte[] readSource(String source) throws IOException {
        return loadBytes(source, null);
    }

    /**
     * {@code resource:} reads a file bundled in the jar. When an {@code .svg} only wraps an embedded
     * raster image and a {@code .png} of the same name exists, that is used instead.
     */
    static byte[] readResource(String path) throws IOException {
        byte[] bytes = readResourceBytes(path);
        // For paths shorter than four characters the offset is negative and regionMatches returns
        // false, so no sibling is looked up.
        if (path.regionMatches(true, path.length() - 4, ".svg", 0, 4) && hasEmbeddedRaster(bytes)) {
            String sibling = path.substring(0, path.length() - 4) + ".png";
            if (FlowImageStore.class.getResource(sibling) != null) {
                return readResourceBytes(sibling);
            }
        }
        return bytes;
    }

    /** {@code href="data:image/...} marks an SVG that embeds a raster image. */
    private static boolean hasEmbeddedRaster(byte[] svg) {
        String text = new String(svg, StandardCharsets.UTF_8);
        return text.contains("href=\"data:image/");
    }

    private static byte[] readResourceBytes(String path) throws IOException {
        try (InputStream in = FlowImageStore.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("Missing resource " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private byte[] loadBytes(String source, @Nullable FetchTask fetch) throws IOException {
        if (source.startsWith("data:")) {
            return decodeDataUri(source);
        }
        // A malformed string makes URI.create throw an unchecked IllegalArgumentException, which
        // the callers' Throwable handlers turn into a failed request.
        URI uri = URI.create(source);
        // Scheme compare is case-insensitive, like isHttpUrl (Locale.ROOT: no Turkish dotted i).
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(java.util.Locale.ROOT);
        if (scheme.equals("file")) {
            return Files.readAllBytes(Paths.get(uri));
        }
        if (scheme.equals("resource")) {
            // The remaining path goes to Class.getResource, which resolves it against this class's
            // package unless it starts with a slash.
            return readResource(source.substring("resource:".length()));
        }
        if (!scheme.equals("https") && !scheme.equals("http")) {
            throw new IOException("Unsupported image source " + source);
        }
        return fetchHttp(uri.toURL(), source, fetch);
    }

    /**
     * {@code data:} URIs carry the image inline, as base64 or percent-encoded payload.
     *
     * @throws IOException when the URI is malformed (no comma, broken base64 or percent-encoding)
     */
    static byte[] decodeDataUri(String source) throws IOException {
        int comma = source.indexOf(',');
        if (comma < 0) {
            throw new IOException("Malformed data URI");
        }
        String payload = source.substring(comma + 1);
        // The base64 marker is matched case-sensitively; the MIME decoder skips line breaks and
        // other characters outside the base64 alphabet.
        if (source.substring(0, comma).endsWith(";base64")) {
            try {
                return Base64.getMimeDecoder().decode(payload.trim());
            } catch (IllegalArgumentException exception) {
                throw new IOException("Malformed base64 data URI", exception);
            }
        }
        return decodePercent(payload);
    }

    /** The payload of non-base64 data URIs is percent-encoded octets (spaces as {@code %20}). */
    private static byte[] decodePercent(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        // Characters outside ASCII are written as their UTF-8 bytes.
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            // A percent sign with fewer than two characters after it is copied through unchanged.
            if (b == '%' && i + 2 < raw.length) {
                int high = Character.digit(raw[i + 1], 16);
                int low = Character.digit(raw[i + 2], 16);
                if (high < 0 || low < 0) {
                    throw new IOException("Malformed percent-encoding in data URI");
                }
                // For example "%3C" gives 3 << 4 | 12 = 0x3C.
                out.write(high << 4 | low);
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Serves a still fresh cache entry directly; otherwise fetches the URL, revalidating a cached body
     * with its stored {@code ETag}/{@code Last-Modified}.
     *
     * @throws IOException when the image is unavailable and there is no cached version to fall back on
     */
    private byte[] fetchHttp(URL url, String source, @Nullable FetchTask fetch) throws IOException {
        // The key is 40 hex characters; the body is stored under it and the meta under the same
        // name plus ".meta".
        String key = sha1Hex(source);
        Path body = cacheDir.resolve(key);
        Path metaPath = cacheDir.resolve(key + ".meta");
        Properties meta = readMeta(metaPath);
        // A body without readable meta counts as absent and is fetched again without validators.
        boolean haveBody = meta != null && Files.isRegularFile(body);
        long now = System.currentTimeMillis();
        // A missing or unparsable expiry reads as 0, so such an entry is always revalidated.
        if (haveBody && parseExpiry(meta.getProperty("expires")) > now) {
            touch(body);
            return Files.readAllBytes(body);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Registered before connecting, so a cancelled fetch can abort the request.
        if (fetch != null) {
            // The connection is opened but not yet connected, so a cancel from now on disconnects
            // it before or during the request.
            fetch.setConnection(connection);
        }
        try {
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // The store keeps its own cache.
        connection.setUseCaches(false);
        // Validators are only sent when there is a cached body to answer a 304 with.
        if (haveBody) {
            String etag = meta.getProperty("etag");
            String lastModified = meta.getProperty("lastModified");
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
        }
        try {
            int status = connection.getResponseCode();
            // A 304 is served from the cache only when a body exists; without one it falls through
            // to the non-200 error below.
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED && haveBody) {
                // The lifetime restarts from the 304's own Cache-Control; with no header the entry
                // stays fresh for 3,600,000 ms.
                meta.setProperty("expires", Long.toString(now + maxAgeMillis(connection.getHeaderField("Cache-Control"))));
                writeMeta(metaPath, meta);
                touch(body);
                return Files.readAllBytes(body);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + source);
            }
            byte[] bytes = readLimitedBody(connection);
            if (isHtmlResponse(connection.getContentType(), bytes)) {
                throw new IOException("HTML page instead of an image for " + source);
            }
            String cacheControl = connection.getHeaderField("Cache-Control");
            if (!isNoStore(cacheControl)) {
                Properties fresh = new Properties();
                fresh.setProperty("expires", Long.toString(now + maxAgeMillis(cacheControl)));
                putIfPresent(fresh, "etag", connection.getHeaderField("ETag"));
                putIfPresent(fresh, "lastModified", connection.getHeaderField("Last-Modified"));
                // The old meta goes first, so the new body is never paired with the old validators.
                Files.deleteIfExists(metaPath);
                writeBody(body, bytes);
                writeMeta(metaPath, fresh);
            }
            return bytes;
        } catch (IOException exception) {
            // Stale bytes beat a broken image.
            if (haveBody) {
                logger.warn("Using stale cached image for {}: {}", source, exception.getMessage());
                return Files.readAllBytes(body);
            }
            throw exception;
        }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Whether a {@code text/html} response actually is an HTML page (for example a login or error
     * page) instead of an image.
     *
     * @param contentType raw {@code Content-Type} header, possibly {@code null}
     * @param body        the downloaded bytes
     */
    static boolean isHtmlResponse(@Nullable String contentType, byte[] body) {
        if (contentType != null && contentType.regionMatches(true, 0, "text/html", 0, "text/html".length())) {
            // Only the first 512 bytes are inspected; a multi-byte character cut at that boundary
            // decodes to a replacement character and does not affect the prefix checks.
            String head = new String(body, 0, Math.min(body.length, 512), StandardCharsets.UTF_8).trim().toLowerCase(java.util.Locale.ROOT);
            return head.startsWith("<!doctype html") || head.startsWith("<html") || head.contains("<head") || head.contains("<body");
        }
        return false;
    }

    /**
     * Reads the body, refusing anything larger than {@link #maxImageBytes}, so a huge response cannot
     * fill the heap before the decoder ever gets a say.
     */
    private static byte[] readLimitedBody(HttpURLConnection connection) throws IOException {
        long declared = connection.getContentLengthLong();
        // An unknown length reads as -1 and passes; the loop below still enforces the cap.
        if (declared > maxImageBytes) {
            throw new IOException("Image too large: " + declared + " bytes");
        }
        try (InputStream in = connection.getInputStream()) {
            // The cast cannot overflow because declared is at most 16,777,216 here.
            ByteArrayOutputStream out = new ByteArrayOutputStream(declared > 0 ? (int) declared : 16 * 1024);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before writing, so the buffer never holds more than maxImageBytes.
                if (out.size() + read > maxImageBytes) {
                    throw new IOException("Image larger than " + maxImageBytes + " bytes");
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /**
     * {@code no-cache} gives a lifetime of zero, so the next use revalidates; without a usable
     * directive the default of one hour applies. {@code no-store} is handled by {@link #isNoStore}.
     */
    static long maxAgeMillis(@Nullable String cacheControl) {
        if (cacheControl == null) {
            return defaultMaxAgeMillis;
        }
        // Directives are read in order and the first no-cache or max-age wins; "max-age=300" gives
        // 300,000 ms, a negative value gives 0, and an unparsable one gives the default.
        for (String directive : cacheControl.toLowerCase(java.util.Locale.ROOT).split(",")) {
            String trimmed = directive.trim();
            if (trimmed.equals("no-cache")) {
                return 0L;
            }
            if (trimmed.startsWith("max-age=")) {
                try {
                    return Math.max(0L, Long.parseLong(trimmed.substring("max-age=".length()).trim())) * 1000L;
                } catch (NumberFormatException ignored) {
                    return defaultMaxAgeMillis;
                }
            }
        }
        return defaultMaxAgeMillis;
    }

    static boolean isNoStore(@Nullable String cacheControl) {
        // A plain substring test, so no-store is found in any directive position.
        return cacheControl != null && cacheControl.toLowerCase(java.util.Locale.ROOT).contains("no-store");
    }

    @Nullable
    private static Properties readMeta(Path metaPath) {
        if (!Files.isRegularFile(metaPath)) {
            return null;
        }
        Properties meta = new Properties();
        try (Reader reader = Files.newBufferedReader(metaPath, StandardCharsets.UTF_8)) {
            meta.load(reader);
            return meta;
        } catch (IOException exception) {
            // An unreadable meta file is treated as if the entry did not exist.
            logger.warn("Unreadable image cache entry {}", metaPath, exception);
            return null;
        }
    }

    /**
     * Written to the side, then moved in: a cut write must not replace a valid entry.
     */
    private void writeMeta(Path metaPath, Properties meta) {
        try {
            Path temp = tempFileFor(metaPath);
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                meta.store(writer, null);
            }
            atomicMove(temp, metaPath);
        } catch (IOException exception) {
            logger.warn("Failed to write image cache entry {}", metaPath, exception);
        }
    }

    /**
     * Written to the side, then moved in: a cut write must not replace a valid entry.
     */
    private void writeBody(Path body, byte[] bytes) {
        try {
            Path temp = tempFileFor(body);
            try (OutputStream out = Files.newOutputStream(temp)) {
                out.write(bytes);
            }
            atomicMove(temp, body);
        } catch (IOException exception) {
            logger.warn("Failed to write image cache file {}", body, exception);
        }
    }

    /** Temp files end in {@code .tmp}, which {@link #pruneCache} deletes as leftovers. */
    private Path tempFileFor(Path target) throws IOException {
        Files.createDirectories(cacheDir);
        // The target name is the prefix, followed by a random part and ".tmp".
        return Files.createTempFile(cacheDir, target.getFileName().toString(), ".tmp");
    }

    private static void atomicMove(Path temp, Path target) throws IOException {
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Without atomic move support the replace is a plain move, which may briefly expose a
            // partial file.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes leftover temp files and, once the cached bodies exceed {@link #cacheHighWaterBytes},
     * evicts the least recently used ones (by mtime, see {@link #touch}) together with their meta
     * until {@link #cacheTargetBytes} is reached.
     */
    private void pruneCache() {
        if (!Files.isDirectory(cacheDir)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        long total = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(cacheDir)) {
            for (Path file : stream) {
                String name = file.getFileName().toString();
                // Meta files are neither counted toward the total nor sorted; they are deleted
                // only together with their body.
                if (name.endsWith(".tmp")) {
                    Files.deleteIfExists(file);
                } else if (!name.endsWith(".meta")) {
                    files.add(file);
                    total += Files.size(file);
                }
            }
            if (total <= cacheHighWaterBytes) {
                return;
            }
            // Oldest mtime first; a file whose time cannot be read sorts as 0 and is evicted
            // first.
            files.sort(Comparator.comparingLong(FlowImageStore::lastModifiedMillis));
            for (Path file : files) {
                if (total <= cacheTargetBytes) {
                    return;
                }
                // The size is read before deleting, since it cannot be read afterwards.
                total -= Files.size(file);
                Files.deleteIfExists(file);
                Files.deleteIfExists(file.resolveSibling(file.getFileName() + ".meta"));
            }
        } catch (IOException exception) {
            logger.warn("Failed to prune the image cache", exception);
        }
    }

    private static long lastModifiedMillis(Path file) {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    /** The mtime doubles as the LRU stamp for pruning. */
    private static void touch(Path file) {
        try {
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis()));
        } catch (IOException ignored) {
        }
    }

    private static void putIfPresent(Properties properties, String key, @Nullable String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    private static long parseExpiry(@Nullable String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    private static String sha1Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask undoes sign extension of negative bytes; (byte) 0xAB gives "ab".
                hex.append(Character.forDigit(b >> 4 & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

}
