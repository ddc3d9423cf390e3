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
 * Scheduler for ScheduledOffscreenRender operations.
 * 
 * Features:
 * - Accept ScheduledRenderRequest or ScheduledTask, return ScheduledRenderHandle
 * - Timeout detection for queued and active operations
 * - Maximum concurrent execution limit (8 operations)
 * - Handles can be aborted before execution
 *
 * Operations are dispatched through PassScheduler.schedule into the render pipelines.
 */
@Singleton
public class ScheduledOffscreenRender implements CacheHandler {
    private static final Logger logger = DevLog.getLogger("ScheduledOffscreenRender");
    
    /** Maximum number of concurrent operations */
    private static final int MAX_CONCURRENT = 8;

    private final ScheduledOffscreenRenderPipeline renderPipeline;
    private final ScheduledTaskPipeline taskPipeline;

    private final Queue<ScheduledRender> renderQueue;
    private final Queue<QueuedTask> taskQueue;
    /**
     * This is a concurrent set, so finalizers can remove entries while timeoutActive iterates over
     * it.
     */
    private final Set<ScheduledRenderHandle> activeOperations;
    private final AtomicInteger activeCount;

    static class ScheduledRender {
        final ScheduledRenderRequest render;
        final ScheduledRenderHandle handle;
        
        ScheduledRender(ScheduledRenderRequest render, ScheduledRenderHandle handle) {
            this.render = render;
            this.handle = handle;
        }
    }
    
    static class QueuedTask {
        final net.selvotro.feather.ScheduledTask task;
        final ScheduledRenderHandle handle;
        
        QueuedTask(net.selvotro.feather.ScheduledTask task, ScheduledRenderHandle handle) {
            this.task = task;
            this.handle = handle;
        }
    }
    
    @Inject
    public ScheduledOffscreenRender(
        ScheduledOffscreenRenderPipeline renderPipeline,
        ScheduledTaskPipeline taskPipeline,
        FrameExecutor frameExecutor
    ) {
        this.renderPipeline = renderPipeline;
        this.taskPipeline = taskPipeline;
        this.renderQueue = new ConcurrentLinkedQueue<>();
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.activeOperations = ConcurrentHashMap.newKeySet();
        this.activeCount = new AtomicInteger(0);

        frameExecutor.getCommandRecorder().register(this);
    }

    @Override
    public String name() {
        return "ScheduledOffscreenRender";
    }
    
    @Override
    public void update2() {
    }

    @Override
    public void close() {
        // Cancel all queued renders
        for (ScheduledRender queued : renderQueue) {
            queued.handle.abort();
        }
        renderQueue.clear();

        // Cancel all queued tasks
        for (QueuedTask queued : taskQueue) {
            queued.handle.abort();
        }
        taskQueue.clear();

        // Abort all active operations
        for (ScheduledRenderHandle handle : activeOperations) {
            handle.abort();
        }
        activeOperations.clear();
    }
    
    /**
     * Schedules a render operation for execution.
     * Returns a handle that can be used to track progress and cancel if needed.
     * 
     * @param render The render configuration
     * @return a handle to track and control the operation
     */
    public ScheduledRenderHandle scheduleRender(ScheduledRenderRequest render) {
        ScheduledRenderHandle handle = new ScheduledRenderHandle();

        // This only logs. The request is always queued, and startQueuedRenders applies the limit.
        if (activeCount.get() >= MAX_CONCURRENT) {
            logger.debug("Maximum concurrent operations ({}) reached, render '{}' will be queued",
                MAX_CONCURRENT, render.getName());
        }

        renderQueue.add(new ScheduledRender(render, handle));
        return handle;
    }
    
    /**
     * Schedules a user task for execution at the task's render stage.
     * Returns a handle that can be used to track progress.
     * 
     * @param task The task configuration
     * @return a handle to track and control the operation
     */
    public ScheduledRenderHandle scheduleTask(net.selvotro.feather.ScheduledTask task) {
        ScheduledRenderHandle handle = new ScheduledRenderHandle();

        // As in scheduleRender, this only logs; startQueuedTasks applies the limit.
        if (activeCount.get() >= MAX_CONCURRENT) {
            logger.debug("Maximum concurrent operations ({}) reached, task '{}' will be queued",
                MAX_CONCURRENT, task.getName());
        }

        taskQueue.add(new QueuedTask(task, handle));
        return handle;
    }
    
    /**
     * Returns the number of queued operations.
     */
    public int getPendingCount() {
        // Includes cancelled entries that expireQueued or a poll has not yet removed.
        return renderQueue.size() + taskQueue.size();
    }
    
    /**
     * Returns the number of currently active operations.
     */
    public int getActiveCount() {
        return activeCount.get();
    }

    /**
     * Expiry runs before new work starts, so an entry that timed out while queued is failed
     * instead of scheduled.
     */
    @Override
    /**
     * Expires queued and active operations, then schedules queued renders and tasks.
     */
    public void bind(PassScheduler frame, ResourceHandleFactory resources) {
        // Check for any expired queued items
        expireQueued();

        // Check for expired active operations
        timeoutActive();

        // Start queued renders if we have capacity
        startQueuedRenders(frame);

        // Start queued tasks if we have capacity
        startQueuedTasks(frame);
    }

    /**
     * Removes and fails queued renders/tasks that have expired.
     */
    private void expireQueued() {
        // Check for expired queued renders
        renderQueue.removeIf(queued -> {
            // Cancelled entries are dropped without failWith. Expired entries get a timeout error
            // with the last argument true, whereas timeoutActive passes false.
            if (queued.handle.isCancelled()) {
                return true;
            }
            if (queued.handle.isExpired()) {
                queued.handle.failWith(new RenderTimeoutException(
                    queued.render.getName(), queued.handle.getTimeoutMs(), true));
                return true;
            }
            return false;
        });

        // Check for expired queued tasks
        taskQueue.removeIf(queued -> {
            if (queued.handle.isCancelled()) {
                return true;
            }
            if (queued.handle.isExpired()) {
                queued.handle.failWith(new RenderTimeoutException(
                    queued.task.getName(), queued.handle.getTimeoutMs(), true));
                return true;
            }
            return false;
        });
    }

    /**
     * Fails active operations that have timed out.
     */
    private void timeoutActive() {
        // Expired handles are failed but stay in the set. Only the finalizer set at start, or
        // close, removes them from the set and the count.
        for (ScheduledRenderHandle handle : activeOperations) {
            if (handle.isExpired()) {
                logger.warn("Active operation timed out, forcing failure");
                handle.failWith(new RenderTimeoutException("Active operation",
                    handle.getTimeoutMs(), false));
            }
        }
    }

    /**
     * Schedules queued renders for execution through the render graph.
     */
    private void startQueuedRenders(PassScheduler frame) {
        // Renders are started before tasks, so when capacity runs short, queued tasks wait for a
        // later frame.
        while (!renderQueue.isEmpty() && activeCount.get() < MAX_CONCURRENT) {
            ScheduledRender queued = renderQueue.poll();
            // Covers the queue being drained by another thread between isEmpty and poll.
            if (queued == null) {
                break;
            }

            // Skip if cancelled
            if (queued.handle.isCancelled()) {
                // A cancelled entry is consumed by poll and never counted as active.
                continue;
            }

            ScheduledRenderRequest render = queued.render;
            RenderPhase phase = render.getPhase();

            // Prepare input for pipeline
            ScheduledOffscreenRenderPipeline.RenderJob job =
                new ScheduledOffscreenRenderPipeline.RenderJob(render, queued.handle);

            // Mark active and add to active set before scheduling
            activeCount.incrementAndGet();
            activeOperations.add(queued.handle);

            // Set up finalizer to remove from active when done
            queued.handle.setFinalizer(() -> {
                // Undoes exactly the increment and add made just before scheduling, so each
                // started handle frees one slot. The count is raised before frame.schedule so that
                // the loop condition already sees this slot as taken.
                activeCount.decrementAndGet();
                activeOperations.remove(queued.handle);
            });

            // Schedule through pipeline
            frame.schedule(phase, renderPipeline, job, render.getPriority());

            logger.debug("Scheduled render '{}' for phase {} with priority {}",
                render.getName(), phase, render.getPriority());
        }
    }

    /**
     * Schedules queued tasks for execution through the render graph.
     */
    private void startQueuedTasks(PassScheduler frame) {
        // Tasks only get the capacity that the renders started in this bind left over.
        while (!taskQueue.isEmpty() && activeCount.get() < MAX_CONCURRENT) {
            QueuedTask queued = taskQueue.poll();
            if (queued == null) {
                break;
            }

            // Skip if cancelled
            if (queued.handle.isCancelled()) {
                continue;
            }

            net.selvotro.feather.ScheduledTask task = queued.task;
            // Tasks use getRenderStage where renders use getPhase; both feed the same
            // PassScheduler.schedule.
            RenderPhase phase = task.getRenderStage();

            // Prepare input for pipeline
            ScheduledTaskPipeline.TaskInput input =
                new ScheduledTaskPipeline.TaskInput(task, queued.handle);

            // Mark active and add to active set before scheduling
            activeCount.incrementAndGet();
            activeOperations.add(queued.handle);

            // Set up finalizer to remove from active when done
            queued.handle.setFinalizer(() -> {
                activeCount.decrementAndGet();
                activeOperations.remove(queued.handle);
            });

            // Schedule through pipeline
            frame.schedule(phase, taskPipeline, input, task.getPriority());

            logger.debug("Scheduled task '{}' for phase {} with priority {}",
                task.getName(), phase, task.getPriority());
        }
    }
}
