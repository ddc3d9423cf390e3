/*
 * Holds the fixed settings of one named task pass: its order index, render phase, command
 * producer, and whether it may run out of order.
 */
package net.selvotro.feather;

public class TaskPass implements ModuleProvider {

    private static final FeatherAssert LOGGER = Assertions.forName("FTaskPass");

    private final String name;

    private final int index;

    private final RenderPhase phase;

    private final CommandCollectListener commandProducer;

    private final boolean allowOutOfOrderExecution;

    public TaskPass(String name, int index, RenderPhase phase, CommandCollectListener commandProducer, boolean allowOutOfOrderExecution) {
        // A null phase is reported through LOGGER.fail; if execution continues, INVALID_PHASE is
        // stored so that getPhase does not return null.
        if (phase == null) {
            LOGGER.fail("phase cannot be null for task pass '{}', falling back to INVALID_PHASE", name);
            phase = RenderPhase.INVALID_PHASE;
        }
        this.name = name;
        this.index = index;
        this.phase = phase;
        this.commandProducer = commandProducer;
        this.allowOutOfOrderExecution = allowOutOfOrderExecution;
    }

    @Override
    public String getName() {
        return name;
    }

    public CommandCollectListener getCommandProducer() {
        return commandProducer;
    }

    @Override
    public int getOrder() {
        return index;
    }

    @Override
    public RenderPhase getPhase() {
        return phase;
    }

    @Override
    public boolean allowsOutOfOrderExecution() {
        // The flag can only widen the interface default: the result is true when the flag is set,
        // and otherwise whatever ModuleProvider's default returns.
        return allowOutOfOrderExecution || ModuleProvider.super.allowsOutOfOrderExecution();
    }

    @Override
    public String toString() {
        // Shows only the name and index; the phase and producer are left out.
        return "FTaskPass{" +
                "name='" + name + '\'' +
                ", index=" + index +
                '}';
    }
}
