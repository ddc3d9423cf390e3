package net.selvotro.feather;

/**
 * Interface for managing a memory budget (in bytes).
 * <p>
 * Provides tracking for memory allocations and usage ratios.
 */
public interface MemoryBudget {

    /* Allocation management */

    /**
     * Attempts to allocate the specified number of bytes from the budget.
     *
     * @param bytes the amount of bytes to allocate
     * @return whether the allocation succeeded
     */
    boolean tryAllocate(long bytes);

    /**
     * Releases the specified number of bytes back into the budget.
     *
     * @param bytes the amount of bytes to release
     */
    void release(long bytes);

    /**
     * Checks whether the budget can accommodate the specified allocation.
     *
     * @param bytes the amount of bytes to check
     */
    boolean canAllocate(long bytes);

    /* Budget information */

    /**
     * Returns the number of bytes currently allocated.
     */
    long getUsedBytes();

    /**
     * Returns the maximum permitted number of bytes.
     */
    long getMaxBytes();

    /**
     * Returns the number of bytes still available before reaching the max budget.
     */
    default long getFreeBytes() {
        // Not clamped: this goes negative when used bytes exceed the maximum.
        return getMaxBytes() - getUsedBytes();
    }

    /**
     * Returns the current usage ratio, or 0 when the max budget is not positive.
     *
     * @return the ratio of used memory to max budget
     */
    default float getUsageRatio() {
        long maxBytes = getMaxBytes();
        // The float cast avoids integer division: 512 MiB used of 2048 MiB gives 0.25. A
        // non-positive max returns 0 instead of dividing by zero.
        return maxBytes > 0 ? (float) getUsedBytes() / maxBytes : 0f;
    }

    /**
     * Whether budget usage is above or equal to a threshold.
     *
     * @param ratio threshold ratio
     */
    default boolean isUsageAtLeast(float ratio) {
        // The comparison is inclusive. With a non-positive max the ratio is 0, so any threshold at
        // or below 0 returns true.
        return getUsageRatio() >= ratio;
    }

    /* Reset and cleanup */

    /**
     * Resets the budget.
     */
    void reset();

    /**
     * Optional trim hook; does nothing by default.
     */
    default void onTrim() {
        // Optional cleanup step for implementors
    }

    /* Debug / monitoring */

    /**
     * Returns a human-readable summary of the current budget state.
     *
     * @return formatted string (e.g. "512 / 2048 MB (25.0%)")
     */
    default String describe() {
        // Integer division truncates, so 1.5 MiB shows as 1.
        long usedMb = getUsedBytes() / 1024 / 1024;
        long maxMb = getMaxBytes() / 1024 / 1024;
        // %% prints a literal percent sign, and the ratio is scaled by 100 for display.
        return String.format("%d / %d MB (%.1f%%)", usedMb, maxMb, getUsageRatio() * 100f);
    }
}
