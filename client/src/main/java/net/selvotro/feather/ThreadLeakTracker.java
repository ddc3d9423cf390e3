package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Leak tracker backed by finalization: collected handles push their info onto a pending queue,
 * which drainQueue empties.
 */
public class ThreadLeakTracker extends AbstractLeakTracker {

	private final Queue<ResourceLeakInfo> pending = new ArrayDeque<>();

	@Override
	public LeakHandle createHandle(final ResourceLeakInfo info) {
		return new ThreadLeakHandle(info, this);
	}

	@Override
	public void drainQueue() {
		// The lock is needed because enqueue is called from finalize(), which may run on another
		// thread than drainQueue.
		synchronized (this.pending) {
			for (ResourceLeakInfo info; (info = pending.poll()) != null;) {
				info.getCleanup().run();
				this.reportLeak(info);
			}
		}
	}

	void enqueue(final ResourceLeakInfo info) {
		synchronized (this.pending) {
			this.pending.add(info);
		}
	}
}
