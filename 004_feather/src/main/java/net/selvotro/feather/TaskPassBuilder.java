package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskPassBuilder extends TargetSlot implements PassBuilder {
    private static final NamedPreconditions logger = Assertions.assertThat(String.format("%sTaskPassBuilder", "F"));

    private final RenderGraphSession owner;
    private final String name;
    @Nullable
    private CommandCollector commandProducer;

    public TaskPassBuilder(final RenderGraphSession owner, final ResourceConsumer consumer, final int index, final String name) {
        super(consumer, index);
        this.owner = owner;
        this.name = name;
    }

    /**
     * Adds a task only if apply was called. Otherwise it just logs, so the pass is dropped. The
     * phase is read from the owner at close time.
     */
    @Override
    public void close() {
        if (this.commandProducer == null) {
            logger.logFormat("Command producer is not set for task pass '{}'", this.name);
            return;
        }

        this.owner.addTask(new TaskPass(this.name, this.getSlot(), this.owner.getPhase(), this.commandProducer));
    }

    /**
     * A later call replaces an earlier one; only the last producer is used.
     */
    @Override
    public void apply(@NotNull final CommandCollector commandProducer) {
        this.commandProducer = commandProducer;
    }
}
