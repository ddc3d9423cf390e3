package net.selvotro.feather;

/**
 * Interface for objects that can be reset to a clean state without being destroyed.
 */
public interface Resettable extends AutoCloseable {
	/**
	 * Resets the object to its initial/clean state while keeping it alive.
	 * This should clear any state but leave the object ready for reuse.
	 */
	void reset();

	/**
	 * Deletes the object and releases all resources.
	 * After calling this method, the object should not be used again.
	 */
	@Override
	void close();
}
