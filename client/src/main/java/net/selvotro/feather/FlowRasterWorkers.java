/*
 * Runs background work on a small private pool of daemon threads, and lets callers tell by thread
 * name whether they are on one of them.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;

public final class FlowRasterWorkers {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FlowRasterWorkers");
    /**
     * A quarter of the processors, clamped to 1..3: 2 cores give 1 worker, 8 give 2, and 16 give
     * 3.
     */
    static final int WORKER_COUNT = Math.max(1, Math.min(3, Runtime.getRuntime().availableProcessors() / 4));
    private static final ExecutorService executor = createExecutor();

    private FlowRasterWorkers() {
    }

    public static <T> CompletableFuture<T> runAsync(Supplier<T> work) {
        return CompletableFuture.supplyAsync(work, executor);
    }

    public static boolean isRasterThread() {
        // Depends on the name prefix set in the thread factory below.
        return Thread.currentThread().getName().startsWith("Wish Flow Raster");
    }

    private static ExecutorService createExecutor() {
        AtomicInteger counter = new AtomicInteger();
        // Core and maximum size match and the queue is unbounded, so work waits rather than being
        // rejected; idle threads exit after 30 seconds and are recreated on demand.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
            WORKER_COUNT,
            WORKER_COUNT,
            30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            runnable -> {
                Thread thread = new Thread(runnable, "Wish Flow Raster " + counter.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                // supplyAsync captures exceptions from submitted work into its future, so this
                // handler sees only errors outside that wrapping.
                thread.setUncaughtExceptionHandler((failed, exception) -> logger.error("Raster worker failed", exception));
                return thread;
            }
        );
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
