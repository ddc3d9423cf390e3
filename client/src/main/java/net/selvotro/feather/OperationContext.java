/*
 * Tracks, per thread, which operation type is currently running, so code deep in a call chain can
 * ask what kind of operation it is inside. Values are scoped by runWithType, which nests and
 * always restores the outer value.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

public final class OperationContext {


    private static final ThreadLocal<ShadowOperationReport.OperationType> currentOperation = new ThreadLocal<>();

    private OperationContext() {
    }

    /**
     * Runs an action with a specific operation type, restoring the previous value afterwards.
     */
    public static <T> T runWithType(ShadowOperationReport.OperationType operationType, Supplier<T> action) {
        ShadowOperationReport.OperationType previous = currentOperation.get();
        currentOperation.set(operationType);
        try {
            return action.get();
        } finally {
            // Removing instead of setting null leaves no entry on the thread when the outermost
            // call finishes.
            if (previous == null) {
                currentOperation.remove();
            } else {
                currentOperation.set(previous);
            }
        }
    }

    /**
     * Returns null outside any runWithType call on this thread.
     */
    public static ShadowOperationReport.OperationType getCurrentType() {
        return currentOperation.get();
    }

    public static boolean isMace() {
        return currentOperation.get() == ShadowOperationReport.OperationType.MACE;
    }
}
