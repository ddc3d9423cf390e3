/*
 * Immutable record of one task pass: its name, slot index, render phase and the collector that
 * produces its commands. It exposes these through the TaskPassInfo getters, with getSlot returning
 * the index and getStage the phase.
 */
package net.selvotro.feather;

public class TaskPass implements TaskPassInfo {
    private static final NamedPreconditions logger = Assertions.assertThat(String.format("%sTaskPass", "F"));

    private final String name;
    private final int index;
    private final RenderPhase phase;
    private final CommandCollector commandProducer;

    public TaskPass(final String name, final int index, RenderPhase phase, final CommandCollector commandProducer) {
        // A null phase is logged and replaced with INVALID_PHASE, so getStage never returns null.
        if (phase == null) {
            logger.logFormat("phase cannot be null for task pass '{}', falling back to INVALID_PHASE", name);
            phase = RenderPhase.INVALID_PHASE;
        }

        this.name = name;
        this.index = index;
        this.phase = phase;
        this.commandProducer = commandProducer;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public CommandCollector getCommandProducer() {
        return this.commandProducer;
    }

    @Override
    public int getSlot() {
        return this.index;
    }

    @Override
    public RenderPhase getStage() {
        return this.phase;
    }

    @Override
    public String toString() {
        // Only the name and index appear; the phase and producer are left out.
        return new StringBuilder()
                .append("FTaskPass{name='")
                .append(this.name)
                .append("', index=")
                .append(this.index)
                .append("}")
                .toString();
    }
}
