/*
 * Sends GET and JSON POST requests asynchronously to a backend whose base URL comes from
 * properties or the environment. getBytesAsync shares one pending future per URL, runs
 * executeGetWithRetry on IO_POOL, and drops the map entry when the future completes. postJsonAsync
 * sends only once. Both paths hold an IN_FLIGHT_LIMIT permit around each send and raise
 * CONSECUTIVE_FAILURES, which can push circuitOpenUntilMs forward; while that time lies ahead,
 * both complete at once with null. A null result therefore stands for any failure: bad input, open
 * circuit, non-2xx status, exception or interrupt.
 */
package wish.client.net;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Async HTTP client with request deduplication, semaphore throttling,
 * retries with jitter, and a circuit-breaker.
 */
public final class WishHttpClient {

    private WishHttpClient() {}

    /**
     * Caps simultaneous sends at 6. executeGetWithRetry also uses this value as its failure count
     * for opening the circuit.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 6;
    /**
     * Counts retries after the first try, so a GET makes at most 3 sends.
     */
    private static final int MAX_RETRIES = 2;
    private static final Duration CONNECT_TIMEOUT = Duration.ofMillis(3_000);
    private static final Duration REQUEST_TIMEOUT = Duration.ofMillis(5_000);
    /**
     * The circuit stays open for 12 seconds after a failure threshold is reached.
     */
    private static final long CIRCUIT_OPEN_MS = 12_000L;

    /**
     * Both thread factories share this counter, so thread numbers are unique across the two pools.
     */
    private static final AtomicInteger THREAD_SEQ = new AtomicInteger(1);
    /**
     * Daemon threads, so pending requests never keep the JVM alive. IO_POOL runs the request
     * suppliers and CLIENT_POOL runs the HttpClient's own work.
     */
    private static final ExecutorService IO_POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "WishNet-" + THREAD_SEQ.getAndIncrement());
        t.setDaemon(true);
        return t;
    });

    private static final ExecutorService CLIENT_POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "WishNet-client-" + THREAD_SEQ.getAndIncrement());
        t.setDaemon(true);
        return t;
    });

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(CONNECT_TIMEOUT)
            .executor(CLIENT_POOL)
            .build();

    private static final Semaphore IN_FLIGHT_LIMIT = new Semaphore(MAX_CONCURRENT_REQUESTS);

    /**
     * Maps a URL to its pending GET future so that concurrent callers share one request.
     */
    private static final ConcurrentHashMap<String, CompletableFuture<byte[]>> IN_FLIGHT_GET = new ConcurrentHashMap<>();

    /**
     * Deadline in epoch milliseconds. The starting value 0 keeps the circuit closed, because the
     * current time is always past it.
     */
    private static volatile long circuitOpenUntilMs = 0L;
    private static final AtomicInteger CONSECUTIVE_FAILURES = new AtomicInteger(0);
    private static final AtomicLong TOTAL_REQUESTS = new AtomicLong();
    private static final AtomicLong DEDUPED_REQUESTS = new AtomicLong();
    private static final AtomicLong RETRIES = new AtomicLong();
    private static final AtomicLong FAILURES = new AtomicLong();

    /**
     * Resolution order is the wish.backend.url property, then WISH_BACKEND_URL, then the
     * wish.api.url property, then a built-in default. A wish.api.url naming either of two local
     * host:port values becomes empty and falls through to the default. Trailing slashes and then
     * one "/api" are stripped, e.g. "x/api//" becomes "x".
     */
    public static String getBaseUrl() {
        String url = System.getProperty("wish.backend.url");
        if (url == null || url.isEmpty()) url = System.getenv("WISH_BACKEND_URL");
        if (url == null || url.isEmpty()) {
            String old = System.getProperty("wish.api.url");
            if (old != null && !old.isEmpty()) {
                if (old.contains("127.0.0.1:3001") || old.contains("localhost:3001")) {
                    url = "";
                } else {
                    url = old;
                }
            }
        }
        if (url == null || url.isEmpty()) url = "https://api-backend.example";
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        if (url.endsWith("/api")) url = url.substring(0, url.length() - 4);
        return url;
    }

    public static boolean isCircuitOpen() {
        // The deadline is compared on each call and never reset, so the circuit closes by itself
        // once the time passes.
        return System.currentTimeMillis() < circuitOpenUntilMs;
    }

    public static CompletableFuture<byte[]> getBytesAsync(String url) {
        if (url == null || url.isEmpty()) return CompletableFuture.completedFuture(null);
        if (isCircuitOpen()) return CompletableFuture.completedFuture(null);

        // A completed future is not reused, so a finished URL starts a new request and does not
        // return a cached body.
        CompletableFuture<byte[]> existing = IN_FLIGHT_GET.get(url);
        if (existing != null && !existing.isDone()) {
            DEDUPED_REQUESTS.incrementAndGet();
            return existing;
        }
        // The supplier may start before putIfAbsent runs. cancel(false) on a CompletableFuture
        // only marks it cancelled and does not stop a request already running.
        CompletableFuture<byte[]> fresh = CompletableFuture.supplyAsync(() -> executeGetWithRetry(url), IO_POOL);
        CompletableFuture<byte[]> raced = IN_FLIGHT_GET.putIfAbsent(url, fresh);
        if (raced != null && !raced.isDone()) {
            DEDUPED_REQUESTS.incrementAndGet();
            fresh.cancel(false);
            return raced;
        }
        // The two-argument remove deletes the entry only if it still maps to fresh, so a newer
        // future for the same URL stays.
        fresh.whenComplete((r, e) -> IN_FLIGHT_GET.remove(url, fresh));
        return fresh;
    }

    public static CompletableFuture<String> getStringAsync(String url) {
        // Null bytes stay null, and bodies are always decoded as UTF-8 whatever charset the server
        // declares.
        return getBytesAsync(url).thenApply(bytes ->
                bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null);
    }

    /**
     * Sends once with no retry. A null json is sent as "{}".
     */
    public static CompletableFuture<String> postJsonAsync(String url, String json) {
        if (url == null || url.isEmpty() || isCircuitOpen()) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.supplyAsync(() -> {
            boolean acquired = false;
            try {
                // acquire blocks the pool thread until a permit is free. The acquired flag stops
                // finally from releasing a permit that an interrupted acquire never took.
                IN_FLIGHT_LIMIT.acquire();
                acquired = true;
                TOTAL_REQUESTS.incrementAndGet();
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(REQUEST_TIMEOUT)
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json != null ? json : "{}", StandardCharsets.UTF_8))
                        .build();
                HttpResponse<String> resp = CLIENT.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                if (resp.statusCode() >= 200 && resp.statusCode() < 300) {
                    CONSECUTIVE_FAILURES.set(0);
                    return resp.body();
                }
                // A non-2xx status counts in FAILURES but leaves CONSECUTIVE_FAILURES unchanged;
                // only exceptions move it toward 5.
                FAILURES.incrementAndGet();
                return null;
            } catch (Throwable t) {
                FAILURES.incrementAndGet();
                if (CONSECUTIVE_FAILURES.incrementAndGet() >= 5) {
                    circuitOpenUntilMs = System.currentTimeMillis() + CIRCUIT_OPEN_MS;
                }
                return null;
            } finally {
                if (acquired) IN_FLIGHT_LIMIT.release();
            }
        }, IO_POOL);
    }

    /**
     * Before each retry it sleeps 120 ms shifted left by attempt-1, plus 40–119 ms of jitter, so
     * the waits are 160–239 ms and then 280–359 ms. A 2xx returns the body. A 4xx other than 429
     * returns null at once. A 429, a 5xx or an exception falls through to the next attempt.
     */
    private static byte[] executeGetWithRetry(String url) {
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            if (attempt > 0) {
                RETRIES.incrementAndGet();
                long backoff = 120L << (attempt - 1);
                long jitter = ThreadLocalRandom.current().nextLong(40, 120);
                // An interrupt ends the retries at once and restores the thread's interrupt flag.
                try { Thread.sleep(backoff + jitter); } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            boolean acquired = false;
            try {
                IN_FLIGHT_LIMIT.acquire();
                acquired = true;
                TOTAL_REQUESTS.incrementAndGet();
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(REQUEST_TIMEOUT)
                        .header("Accept", "*/*")
                        .GET()
                        .build();
                HttpResponse<byte[]> resp = CLIENT.send(req, HttpResponse.BodyHandlers.ofByteArray());
                int sc = resp.statusCode();
                if (sc >= 200 && sc < 300) {
                    CONSECUTIVE_FAILURES.set(0);
                    return resp.body();
                }
                if (sc >= 400 && sc < 500 && sc != 429) {
                    return null;
                }
            } catch (Throwable t) {
                // Only an exception on the final attempt is counted. Earlier exceptions just lead
                // to the next retry.
                if (attempt == MAX_RETRIES) {
                    FAILURES.incrementAndGet();
                    if (CONSECUTIVE_FAILURES.incrementAndGet() >= MAX_CONCURRENT_REQUESTS) {
                        circuitOpenUntilMs = System.currentTimeMillis() + CIRCUIT_OPEN_MS;
                    }
                }
            } finally {
                if (acquired) IN_FLIGHT_LIMIT.release();
            }
        }
        return null;
    }

    /**
     * These counters only grow. TOTAL_REQUESTS counts every send, each retry included.
     */
    public static long getTotalRequests() { return TOTAL_REQUESTS.get(); }
    public static long getDedupedRequests() { return DEDUPED_REQUESTS.get(); }
    public static long getRetries() { return RETRIES.get(); }
    public static long getFailures() { return FAILURES.get(); }
}
