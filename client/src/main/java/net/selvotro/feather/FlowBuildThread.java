package net.selvotro.feather;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Logger;

/**
 * The one background thread on which flow scenes are built. Work runs in the order it was
 * submitted, one task at a time.
 */
public final class FlowBuildThread {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowBuildThread");

    private static final BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    // Counts submitted tasks that have not finished yet, including the one running.
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Thread THREAD = new Thread(FlowBuildThread::runLoop, "Flow Build Thread");

    static {
        THREAD.setDaemon(true);
        THREAD.start();
    }

    private FlowBuildThread() {
    }

    public static Thread getBuildThread() {
        return THREAD;
    }

    public static boolean isBuildThread() {
        return Thread.currentThread() == THREAD;
    }

    /**
     * True when no submitted work is queued or running.
     */
    public static boolean isIdle() {
        return PENDING.get() == 0;
    }

    public static void submit(Runnable task) {
        PENDING.incrementAndGet();
        QUEUE.add(task);
    }

    private static void runLoop() {
        while (true) {
            Runnable task;
            try {
                task = QUEUE.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (Throwable throwable) {
                // A failing task is logged and the thread goes on with the next one.
                LOGGER.error("Flow build task failed", throwable);
            } finally {
                PENDING.decrementAndGet();
            }
        }
    }
}
