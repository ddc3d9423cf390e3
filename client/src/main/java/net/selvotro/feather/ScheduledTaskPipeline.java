package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * A render pass that runs one scheduled {@link TextureDownloadTask} and moves its
 * {@link ScheduledRenderHandle} through cancelled, rendering, failed or completed.
 */
@Singleton
public class ScheduledTaskPipeline extends RenderPass2<ScheduledTaskPipeline.TaskEntry> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ScheduledTaskPipeline");

    @Override
    public void build(RenderGraphBuilder builder, TaskEntry entry) {
        TextureDownloadTask task = entry.task;
        ScheduledRenderHandle handle = entry.handle;

        // Cancellation is checked only before the task starts; a request made while it runs is not
        // acted on here.
        if (handle.isCancelRequested()) {
            handle.markCancelled();
            return;
        }

        handle.markRendering();

        try {
            // The task gets the handle, so it can dismiss or finish the handle itself.
            task.getTask().accept(builder, handle);
        } catch (Exception e) {
            LOGGER.error("Task '{}' failed: {}", task.getName(), e.getMessage(), e);
            handle.fail(e);
            return;
        }

        // Complete the handle unless the task already dismissed or finished it.
        if (handle.isDismissed() || handle.isFinished()) return;

        handle.complete();
    }

    /**
     * The task to run and its handle.
     */
    public static class TaskEntry {
        /**
         * Package-private and final; the pass reads them directly and they cannot be swapped after
         * construction.
         */
        final TextureDownloadTask task;
        final ScheduledRenderHandle handle;

        public TaskEntry(TextureDownloadTask task, ScheduledRenderHandle handle) {
            this.task = task;
            this.handle = handle;
        }
    }
}
