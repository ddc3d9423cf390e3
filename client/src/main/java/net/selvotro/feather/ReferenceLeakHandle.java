package net.selvotro.feather;

/**
 * Wraps a node; the node carries the list membership and the cleanup.
 */
final class ReferenceLeakHandle implements LeakHandle {

	// holds the tracked owner strongly for as long as this handle is reachable
	private final Object referent;
	private final PhantomLeakNode node;

	ReferenceLeakHandle(final Object referent, final PhantomLeakNode node) {
		this.referent = referent;
		this.node = node;
	}

	/**
	 * An explicit release unlinks and clears the node, so collecting the owner later reports no
	 * leak.
	 */
	@Override
	public void release() {
		this.node.release();
	}

	@Override
	public boolean isValid() {
		return this.node.isValid();
	}
}
