package net.selvotro.feather;

/**
 * Named element with a slot, tied to a render phase.
 */
public interface StagedElement {
    String getName();

    int getSlot();

    RenderPhase getStage();

    /**
     * Whether the element can be scheduled out of order inside the stage. Defers
     * to the stage; false when there is no stage.
     */
    default boolean allowsOutOfOrderExecution() {
        RenderPhase stage = getStage();
        // An element without a stage never allows out-of-order execution.
        return stage != null && stage.allowsOutOfOrderExecution();
    }
}
