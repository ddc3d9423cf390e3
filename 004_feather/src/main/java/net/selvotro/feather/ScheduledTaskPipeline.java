/*
 * Runs one scheduled task per execute call and drives its handle through the lifecycle. A
 * cancelled handle is aborted without running the task; otherwise it is marked rendering, the task
 * callback runs, and any exception it throws fails the handle.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * {@link RenderPass} wrapper for scheduled GPU tasks.
 *
 * <p>Runs a {@link ScheduledTask}, passing it a {@link RenderGraphView} and its
 * {@link ScheduledRenderHandle}.
 */
@Singleton
public class ScheduledTaskPipeline extends RenderPass<ScheduledTaskPipeline.TaskInput> {
    private static final Logger LOGGER = DevLog.getLogger("ScheduledTaskPipeline");

    /**
     * A task paired with its lifecycle handle.
     */
    public static class TaskInput {
        final ScheduledTask task;
        final ScheduledRenderHandle context;

        public TaskInput(ScheduledTask task, ScheduledRenderHandle context) {
            this.task = task;
            this.context = context;
        }
    }

    @Override
    public void execute(final RenderGraphView graph, final TaskInput input) {
        final ScheduledTask task = input.task;
        final ScheduledRenderHandle handle = input.context;

        if (handle.isCancelRequested()) {
            handle.abort();
            return;
        }

        handle.markRendering();

        try {
            task.getTask().accept(graph, handle);
        } catch (Exception e) {
            LOGGER.error("Task '{}' failed: {}", task.getName(), e.getMessage(), e);
            handle.failWith(e);
            return;
        }

        // Tasks that detach, like the texture download in ScheduledTask, finish their handle later
        // themselves, so only an attached, unfinished handle is completed here.
        if (!handle.isDetached() && !handle.isFinished()) {
            handle.complete();
        }
    }
}
