/*
 * Contract for a byte budget with allocate, release and reset, plus default methods for remaining
 * bytes, usage ratio and a text summary derived from usage and budget.
 */
package net.selvotro.feather;

public interface MemoryBudget {

	boolean tryAllocate(long sizeBytes);

	void release(long sizeBytes);

	boolean hasCapacityFor(long sizeBytes);

	long getUsage();

	long getBudget();

	default long getRemaining() {
		return this.getBudget() - this.getUsage();
	}

	default float getUsageRatio() {
		long budget = this.getBudget();
		// A zero or negative budget reports a ratio of 0 instead of being divided by.
		return budget > 0L ? (float) this.getUsage() / (float) budget : 0.0F;
	}

	default boolean isOverThreshold(float threshold) {
		return this.getUsageRatio() >= threshold;
	}

	void reset();

	default void onUpdate() {
	}

	default String describeUsage() {
		// Whole MiB, truncated: usage 1572864 and budget 10485760 give "1 / 10 MB (15.0%)".
		long usageMB = this.getUsage() / 1048576L;
		long budgetMB = this.getBudget() / 1048576L;
		return String.format("%d / %d MB (%.1f%%)", usageMB, budgetMB, this.getUsageRatio() * 100.0F);
	}
}
