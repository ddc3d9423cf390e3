/*
 * Finalization-based leak handle: either release() runs the cleanup at once, or, if the handle is
 * collected while still active, finalize() passes the info to the tracker for deferred cleanup and
 * reporting.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadLeakHandle implements LeakHandle {

	private final ResourceLeakInfo info;
	private final ThreadLeakTracker tracker;
	private final AtomicBoolean active = new AtomicBoolean(true);

	ThreadLeakHandle(final ResourceLeakInfo info, final ThreadLeakTracker tracker) {
		this.info = info;
		this.tracker = tracker;
	}

	@Override
	protected void finalize() {
		// The compareAndSet shared with release() lets only one of the two paths win. A released
		// handle is therefore never reported, and a finalized one never cleans up twice.
		if (this.active.compareAndSet(true, false)) {
			this.tracker.enqueue(this.info);
		}
	}

	@Override
	public void release() {
		if (this.active.compareAndSet(true, false)) {
			this.info.getCleanup().run();
		}
	}

	@Override
	public boolean isValid() {
		return active.get();
	}
}
