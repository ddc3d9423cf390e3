/*
 * Collects the settings for one task pass and, on close, registers it with the owning
 * RenderGraphBuilder2. onScreenEvent sets the command producer and setActive sets the out-of-order
 * flag. Both must be called before close, which reads them once to build the TaskPass.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskPassBuilder extends TargetSlot implements PassBuilder {
    private static final NamedPreconditions logger = Assertions.assertThat(String.format("%sTaskPassBuilder", "F"));

    private final RenderGraphBuilder2 owner;
    private final String name;
    @Nullable
    private CommandCollectListener commandProducer;
    private boolean allowOutOfOrderExecution;

    public TaskPassBuilder(final RenderGraphBuilder2 owner, final LightLevelListener consumer, final int index, final String name) {
        super(consumer, index);
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void close() {
        // Without a producer, the pass is logged and dropped, and nothing is added to the owner.
        if (this.commandProducer == null) {
            logger.logFormat("Command producer is not set for task pass '{}'", this.name);
            return;
        }

        // The phase is read from the owner at close time, not when the builder was created.
        this.owner.addPass(new TaskPass(this.name, this.getSlot(), this.owner.getPhase(), this.commandProducer, this.allowOutOfOrderExecution));
    }

    @Override
    public void onScreenEvent(@NotNull final CommandCollectListener commandProducer) {
        this.commandProducer = commandProducer;
    }

    @Override
    public void setActive(boolean state) {
        this.allowOutOfOrderExecution = state;
    }
}
