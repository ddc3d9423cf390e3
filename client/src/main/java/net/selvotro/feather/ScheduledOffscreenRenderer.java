/*
 * Accepts render requests and texture download tasks and wraps each with a fresh
 * ScheduledRenderHandle in a concurrent pending queue. Each bind call prunes cancelled or
 * timed-out pending entries and fails timed-out active handles. It then moves pending entries into
 * the RenderQueue2 with the matching pipeline while fewer than MAX_CONCURRENT_OPERATIONS are
 * active. activeCount and activeHandles are shared by both kinds: a slot is claimed at dispatch
 * and released by the callback installed on the handle.
 */
package net.selvotro.feather;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * 注册到 FrameExecutor 的 RenderFeature，负责将离屏渲染和任务分批调度。
 *
 * <p>通过内部队列限制同时活动的操作数量，超出上限的请求保持排队状态，等待后续调用时再分发。
 */
@Singleton
public class ScheduledOffscreenRenderer implements RenderFeature {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ScheduledOffscreenRender");
    /**
     * The limit is shared between renders and tasks and caps only dispatch, never the pending
     * queues.
     */
    private static final int MAX_CONCURRENT_OPERATIONS = 8;

    private final OffscreenRenderPipeline renderPipeline;
    private final ScheduledTaskPipeline taskPipeline;
    private final Queue<PendingRender> pendingRenders;
    private final Queue<PendingTask> pendingTasks;
    /**
     * Handles dispatched and not yet released by their callback; close and checkTimeouts walk this
     * set.
     */
    private final Set<ScheduledRenderHandle> activeHandles;
    /**
     * Read by both dispatch loops to decide whether another entry may start.
     */
    private final AtomicInteger activeCount;

    @Inject
    public ScheduledOffscreenRenderer(
        OffscreenRenderPipeline renderPipeline,
        ScheduledTaskPipeline taskPipeline,
        FrameExecutor executor
    ) {
        this.renderPipeline = renderPipeline;
        this.taskPipeline = taskPipeline;
        this.pendingRenders = new ConcurrentLinkedQueue<>();
        this.pendingTasks = new ConcurrentLinkedQueue<>();
        this.activeHandles = ConcurrentHashMap.newKeySet();
        this.activeCount = new AtomicInteger(0);

        // Register with the executor's pass registry
        executor.getPassRegistry().register(this);
    }

    @Override
    public String getName() {
        return "ScheduledOffscreenRender";
    }

    @Override
    public void initialize() {}

    @Override
    public void close() {
        // Every handle still pending or active at close is marked cancelled before the collections
        // are cleared.
        for (PendingRender pending : pendingRenders) {
            pending.handle.markCancelled();
        }
        pendingRenders.clear();

        for (PendingTask pending : pendingTasks) {
            pending.handle.markCancelled();
        }
        pendingTasks.clear();

        // Cancel all active operations
        for (ScheduledRenderHandle handle : activeHandles) {
            handle.markCancelled();
        }
        activeHandles.clear();
    }

    // ==================== Public API ====================

    public ScheduledRenderHandle scheduleRender(ScheduledRenderRequest request) {
        ScheduledRenderHandle handle = new ScheduledRenderHandle();
        
        // The limit check only logs: the request is always queued, and dispatch happens on a later
        // bind call, so the handle is returned before any work starts.
        if (activeCount.get() >= MAX_CONCURRENT_OPERATIONS) {
            LOG.debug("Maximum concurrent operations ({}) reached, render '{}' will be queued",
                MAX_CONCURRENT_OPERATIONS, request.getName());
        }
        
        pendingRenders.add(new PendingRender(request, handle));
        return handle;
    }

    public ScheduledRenderHandle scheduleTask(TextureDownloadTask task) {
        ScheduledRenderHandle handle = new ScheduledRenderHandle();
        
        // As in scheduleRender, reaching the limit only adds a debug line.
        if (activeCount.get() >= MAX_CONCURRENT_OPERATIONS) {
            LOG.debug("Maximum concurrent operations ({}) reached, task '{}' will be queued",
                MAX_CONCURRENT_OPERATIONS, task.getName());
        }
        
        pendingTasks.add(new PendingTask(task, handle));
        return handle;
    }

    public int getPendingCount() {
        // Includes cancelled entries until the next bind prunes or skips them.
        return pendingRenders.size() + pendingTasks.size();
    }

    public int getActiveCount() {
        return activeCount.get();
    }

    // ==================== RenderFeature callback ====================

    /**
     * 先清理待执行队列中已取消或超时的项，并检查活动操作的超时情况；
     * 然后从待执行队列中取出请求，按阶段和优先级加入渲染队列。
     */
    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // Renders are dispatched before tasks, so free slots go to renders first: with 6 active, 5
        // renders and 3 tasks pending, 2 renders start and all 3 tasks wait.
        prunePending();
        checkTimeouts();
        dispatchRenders(queue);
        dispatchTasks(queue);
    }

    private void prunePending() {
        pendingRenders.removeIf(pending -> {
            if (pending.handle.isCancelled()) {
                return true;
            }
            if (pending.handle.isTimedOut()) {
                // Expired entries are failed rather than just dropped, so the handle carries an
                // OperationTimeoutException; the third argument is true here and false for active
                // handles in checkTimeouts.
                pending.handle.fail(new OperationTimeoutException(
                    pending.request.getName(),
                    pending.handle.getTimeoutMs(),
                    true
                ));
                return true;
            }
            return false;
        });

        pendingTasks.removeIf(pending -> {
            if (pending.handle.isCancelled()) {
                return true;
            }
            if (pending.handle.isTimedOut()) {
                pending.handle.fail(new OperationTimeoutException(
                    pending.task.getName(),
                    pending.handle.getTimeoutMs(),
                    true
                ));
                return true;
            }
            return false;
        });
    }

    /**
     * 检查活动操作的超时情况
     */
    private void checkTimeouts() {
        // Timed-out active handles are failed but stay in activeHandles and in activeCount; they
        // are released only through the callback set at dispatch.
        for (ScheduledRenderHandle handle : activeHandles) {
            if (handle.isTimedOut()) {
                LOG.warn("Active operation timed out, forcing failure");
                handle.fail(new OperationTimeoutException("Active operation", handle.getTimeoutMs(), false));
            }
        }
    }

    private void dispatchRenders(RenderQueue2 queue) {
        // The emptiness check and poll are separate steps, so poll can still return null if
        // another thread drained the queue in between; a null ends the loop.
        while (!pendingRenders.isEmpty() && activeCount.get() < MAX_CONCURRENT_OPERATIONS) {
            PendingRender pending = pendingRenders.poll();
            if (pending == null) break;
            
            // Entries cancelled after the last prune are dropped here without taking a slot.
            if (pending.handle.isCancelled()) {
                continue;
            }
            
            ScheduledRenderRequest request = pending.request;
            RenderPhase phase = request.getPhase();
            OffscreenRenderPipeline.RenderJob data = new OffscreenRenderPipeline.RenderJob(request, pending.handle);
            
            // The slot is claimed and the callback installed before enqueue, so the count already
            // includes this entry when the pipeline receives it, and the release callback is
            // already in place.
            activeCount.incrementAndGet();
            activeHandles.add(pending.handle);
            pending.handle.setPendingCallback(() -> {
                activeCount.decrementAndGet();
                activeHandles.remove(pending.handle);
            });
            
            queue.enqueue(phase, renderPipeline, data, request.getPriority());
            
            LOG.debug("Scheduled render '{}' for phase {} with priority {}",
                request.getName(), phase, request.getPriority());
        }
    }

    private void dispatchTasks(RenderQueue2 queue) {
        // Same slot accounting as dispatchRenders, but entries go to taskPipeline as TaskEntry
        // objects.
        while (!pendingTasks.isEmpty() && activeCount.get() < MAX_CONCURRENT_OPERATIONS) {
            PendingTask pending = pendingTasks.poll();
            if (pending == null) break;
            
            if (pending.handle.isCancelled()) {
                continue;
            }
            
            TextureDownloadTask task = pending.task;
            RenderPhase phase = task.getPhase();
            ScheduledTaskPipeline.TaskEntry data = new ScheduledTaskPipeline.TaskEntry(task, pending.handle);
            
            activeCount.incrementAndGet();
            activeHandles.add(pending.handle);
            pending.handle.setPendingCallback(() -> {
                activeCount.decrementAndGet();
                activeHandles.remove(pending.handle);
            });
            
            queue.enqueue(phase, taskPipeline, data, task.getPriority());
            
            LOG.debug("Scheduled task '{}' for phase {} with priority {}",
                task.getName(), phase, task.getPriority());
        }
    }

    // ==================== Pending wrappers ====================

    static class PendingRender {
        /**
         * The request and the handle returned to its caller stay paired from scheduling through
         * dispatch; PendingTask does the same for download tasks.
         */
        final ScheduledRenderRequest request;
        final ScheduledRenderHandle handle;

        PendingRender(ScheduledRenderRequest request, ScheduledRenderHandle handle) {
            this.request = request;
            this.handle = handle;
        }
    }

    static class PendingTask {
        final TextureDownloadTask task;
        final ScheduledRenderHandle handle;

        PendingTask(TextureDownloadTask task, ScheduledRenderHandle handle) {
            this.task = task;
            this.handle = handle;
        }
    }
}
