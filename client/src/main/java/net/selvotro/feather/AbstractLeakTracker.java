/*
 * Base for leak trackers that records the creation context of each tracked resource and leaves the
 * handle type to subclasses. track() builds a ResourceLeakInfo, adding a creation stack trace only
 * in development mode, and passes it to createHandle. Subclasses call reportLeak from drainQueue
 * when a handle was dropped without release.
 */
package net.selvotro.feather;

public abstract class AbstractLeakTracker extends LeakTracker {

    protected abstract LeakHandle createHandle(ResourceLeakInfo info);

    protected void reportLeak(final ResourceLeakInfo info) {
        if (info.getStackTrace() == null) {
            Assertions.fail("Detected a memory leak of {}", info.getName());
        } else {
            Assertions.fail("Detected a memory leak of {} from {}", info.getName(), DevLog.stackTraceOf(info.getStackTrace()));
        }
    }

    @Override
    public final LeakHandle track(final Runnable cleanup, final String name) {
        IllegalStateException stackTrace = null;
        // Creating the exception captures the caller's stack at tracking time, which is later
        // printed as the leak's origin. Outside development mode this is skipped to avoid the cost
        // on every allocation.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            stackTrace = new IllegalStateException();
        }
        return this.createHandle(new ResourceLeakInfo(cleanup, name, stackTrace));
    }

    @Override
    public LeakHandle getNoOpHandle() {
        return NoOpHandle.INSTANCE;
    }

    /**
     * Handle for resources that need no tracking: it always reports valid and its release does
     * nothing.
     */
    static class NoOpHandle implements LeakHandle {

        private NoOpHandle() {

        }

        public static NoOpHandle INSTANCE = new NoOpHandle();

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void release() {

        }
    }
}
