package net.selvotro.feather;

/**
 * A named, ordered step bound to a phase.
 */
public interface ExecutionStep {
    String getName();
    RenderPhase getPhase();
    int getOrder();

    /**
     * A step with no phase never runs out of order.
     */
    default boolean allowsOutOfOrderExecution() {
        RenderPhase phase = this.getPhase();
        return phase != null && phase.allowsOutOfOrderExecution();
    }
}
