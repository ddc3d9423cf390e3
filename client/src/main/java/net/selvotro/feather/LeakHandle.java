/*
 * Handle to a tracked resource that can be released exactly once.
 */
package net.selvotro.feather;

public interface LeakHandle {
	void release();

	boolean isValid();

	default boolean isReleased() {
		return !isValid();
	}
}
