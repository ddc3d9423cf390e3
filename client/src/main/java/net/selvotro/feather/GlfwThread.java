package net.selvotro.feather;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the GLFW event loop on the calling thread and the main rendering loop on a
 * separate <b>Render thread</b>.
 *
 * <h2>Polling policy</h2>
 * The GLFW thread always runs pending cross-thread tasks, but only polls events
 * while polling is enabled through {@link #enablePolling()}. Between iterations it
 * waits on {@code lock} for at most 4 ms, or until it is notified.
 */
public final class GlfwThread {

	private static final Logger logger = LoggerFactory2.createAllLevelLogger("GlfwEventThread");
	private static int failureCount;

	@Nullable
	private static Thread glfwThread;
	@Nullable
	private static Thread renderThread;
	private static volatile boolean running;
	/**
	 * Gates event polling in the loop. Set by {@link #enablePolling()}, cleared by
	 * {@link #disablePolling()}.
	 */
	private static volatile boolean pollRequested;

	/**
	 * Set to {@code true} when the event loop exits (shutdown). After this flag is
	 * set, {@link #callOnGlfwThread(Supplier)} executes tasks inline on the calling
	 * thread instead of enqueuing them, preventing permanent blocks during teardown.
	 */
	private static volatile boolean stopped;

	private static final Object lock = new Object();
	private static final AtomicInteger pollRequests = new AtomicInteger();
	private static final AtomicInteger pollsCompleted = new AtomicInteger();
	private static final Queue<Task<?>> pendingTasks = new ConcurrentLinkedQueue<>();

	private GlfwThread() {
	}

	public static boolean isRunning() {
		return glfwThread != null && !stopped;
	}

	public static boolean isGlfwThread() {
		return Thread.currentThread() == glfwThread;
	}

	public static boolean isRenderThread() {
		return Thread.currentThread() == renderThread;
	}

	/**
	 * Enables event polling on the GLFW thread and wakes it up.
	 */
	public static void enablePolling() {
		pollRequested = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Disables event polling on the GLFW thread.
	 */
	public static void disablePolling() {
		pollRequested = false;
	}

	/**
	 * Requests a single poll iteration without waiting. Increments the request counter
	 * and wakes the polling thread; the caller receives no completion guarantee.
	 */
	public static void requestPoll() {
		pollRequests.incrementAndGet();
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Starts the dedicated GLFW thread.
	 *
	 * @param renderMain the render loop to run on the Render thread; this method blocks
	 *                   the calling thread running the GLFW event loop + task executor
	 */
	public static void start(Runnable renderMain) {
		// The calling thread becomes the GLFW thread, and this call blocks until its loop ends.
		glfwThread = Thread.currentThread();
		glfwThread.setName("GLFW thread");
		running = true;

		final Thread rt = new Thread(() -> {
			// renderThread is set from inside the new thread, so isRenderThread is false
			// everywhere until that thread runs.
			renderThread = Thread.currentThread();
			try {
				renderMain.run();
			} finally {
				// When the render loop ends, clearing running and notifying wakes the GLFW loop so
				// it can exit its wait.
				running = false;
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}, "Render thread");
		rt.start();

		runEventLoop();
	}

	private static void runEventLoop() {
		try {
			pollLoop();
		} finally {
			// stopped is set before the final drain. Later callOnGlfwThread calls then run inline,
			// and tasks queued just before this point still run here.
			stopped = true;
			// Execute any tasks that arrived after the last loop iteration so their
			// waiters are unblocked rather than permanently hanging.
			Task<?> task;
			while ((task = pendingTasks.poll()) != null) {
				task.run();
			}
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private static void pollLoop() {
		while (running) {
			// Dispatch pending cross-thread tasks (always active so callOnGlfwThread
			// works regardless of whether polling is enabled).
			Task<?> task;
			while ((task = pendingTasks.poll()) != null) {
				task.run();
			}

			// Only poll while polling is enabled.
			if (pollRequested) {
				try {
					Win32Input.getInstance().pollEvents();
				} catch (RuntimeException e) {
					// Logs the 1st failure, then the 1001st, 2001st and so on, while failureCount
					// keeps counting every failure.
					if (failureCount++ % 1000 == 0) {
						logger.error("GLFW event poll failed ({} times)", failureCount, e);
					}
				}
			}

			synchronized (lock) {
				// Mark every poll requested so far as completed
				int poll = pollRequests.get();
				if (pollsCompleted.get() < poll) {
					pollsCompleted.set(poll);
				}
				// Wake any awaitPoll() waiters
				lock.notifyAll();
				// Only park when nothing is pending (avoid lost wakeups)
				if (running && pendingTasks.isEmpty()) {
					try {
						// Short timeout so pending requests are processed promptly
						lock.wait(4);
					} catch (InterruptedException e) {
						// The interrupt is swallowed and the loop continues. The flag has already
						// been cleared by wait.
						logger.warn("GLFW thread interrupted; ignoring");
					}
				}
			}
		}
	}

	/**
	 * Requests a poll and waits until the GLFW thread completes a loop iteration
	 * after the request, or until the thread has stopped. Returns early if interrupted.
	 */
	public static void awaitPoll() {
		// The caller's own request number becomes the target. If pollRequests goes from 5 to 6,
		// this waits until pollsCompleted reaches 6.
		int target = pollRequests.incrementAndGet();
		synchronized (lock) {
			lock.notifyAll();
		}
		synchronized (lock) {
			// The stopped check lets waiters return after shutdown. runEventLoop notifies after
			// setting stopped.
			while (pollsCompleted.get() < target && !stopped) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Calls the supplier on the GLFW thread and returns its result.
	 * <p>
	 * If this method is called from the GLFW thread, or after the GLFW thread has
	 * stopped, the supplier is executed immediately on the calling thread. Otherwise,
	 * it blocks until the task completes.
	 * </p>
	 * <p>
	 * Exceptions thrown by a queued supplier are rethrown to the caller wrapped in a
	 * {@link RuntimeException}.
	 * </p>
	 *
	 * @param task the supplier to be executed on the GLFW thread
	 * @param <T>  the return type
	 * @return the result of the supplier
	 */
	public static <T> T callOnGlfwThread(Supplier<T> task) {
		if (isGlfwThread() || stopped) {
			// Already on the GLFW thread, or the thread has exited — run inline
			return task.get();
		} else {
			final Task<T> pending = new Task<>(task);
			pendingTasks.add(pending);
			synchronized (lock) {
				lock.notifyAll();
			}
			// If the thread stopped after the check above, run the task here
			if (stopped) {
				pending.run();
			}
			return pending.await();
		}
	}

	/**
	 * Runs the given task on the GLFW thread synchronously.
	 * Convenience wrapper around {@link #callOnGlfwThread(Supplier)} for void tasks.
	 */
	public static void runOnGlfwThread(Runnable task) {
		callOnGlfwThread(() -> {
			task.run();
			return null;
		});
	}

	/**
	 * A pending GLFW-thread task. The caller blocks in {@link #await()} until
	 * the GLFW thread sets the result (or an exception).
	 */
	static final class Task<T> {
		private final Supplier<T> supplier;
		private volatile T result;
		private volatile Throwable failure;
		private volatile boolean done;

		Task(Supplier<T> supplier) {
			this.supplier = supplier;
		}

		private final AtomicBoolean started = new AtomicBoolean();

		/** Executes the supplier and stores the result. Safe to call from any thread.
		 *  Idempotent — subsequent calls are no-ops. */
		void run() {
			// Idempotent — a double-check race (queue vs inline) must execute only once.
			if (!started.compareAndSet(false, true)) return;
			try {
				result = supplier.get();
			} catch (Throwable t) {
				failure = t;
			} finally {
				// done is set and notified under the task monitor, so await cannot miss the
				// wake-up between its check and its wait.
				synchronized (this) {
					done = true;
					this.notifyAll();
				}
			}
		}

		/**
		 * Blocks until {@link #run()} completes, then returns the result or
		 * throws the captured exception. Preserves interrupt status.
		 */
		T await() {
			boolean interrupted = false;
			synchronized (this) {
				while (!done) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						// Waiting continues after an interrupt, and the flag is restored once the
						// result is ready.
						interrupted = true;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			if (failure != null) {
				// Every failure is wrapped, including RuntimeExceptions and Errors.
				throw new RuntimeException(failure);
			}
			return result;
		}
	}
}
