/*
 * Phantom-reference leak tracker: it owns the reference queue and list head that every
 * PhantomLeakNode of this tracker uses.
 */
package net.selvotro.feather;

import java.lang.ref.ReferenceQueue;

public class PhantomLeakTracker extends AbstractLeakTracker {

	private final ReferenceQueue<Object> refQueue = new ReferenceQueue<>();
	private final PhantomLeakNode head = PhantomLeakNode.newHead();

	@Override
	public LeakHandle createHandle(final ResourceLeakInfo info) {
		// A fresh owner held only by the returned handle, so the owner becomes unreachable exactly
		// when the handle does.
		final Object owner = new Object();
		final PhantomLeakNode node = PhantomLeakNode.create(owner, info, this);
		return new ReferenceLeakHandle(owner, node);
	}

	@Override
	public void drainQueue() {
		// poll() does not block, so the loop handles only the nodes already enqueued. Each one is
		// still linked, so release runs its cleanup before the leak is reported.
		for (PhantomLeakNode node; (node = (PhantomLeakNode) refQueue.poll()) != null;) {
			node.release();

			this.reportLeak(node.getInfo());
		}
	}

	public ReferenceQueue<Object> getRefQueue() {
		return refQueue;
	}

	public PhantomLeakNode getHead() {
		return head;
	}
}
