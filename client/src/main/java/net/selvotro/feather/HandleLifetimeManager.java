/*
 * Keeps two concurrent sets of handles and, on each frame pre-render event, sweeps them for expiry
 * at most once per 200 ms. Calls either insert a handle at once, dropping any queued removal of
 * it, or queue its removal, which takes effect only at the end of the next sweep. Managed
 * resources are checked on every sweep; lockable ones are checked only when tryLock succeeds and
 * are unlocked right after.
 */
package net.selvotro.feather;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class HandleLifetimeManager implements ValueHandler {
    final Set<ManagedResource<?>> activeHandles = ConcurrentHashMap.newKeySet();
    final Set<LockedLifetime<?>> tickableHandles = ConcurrentHashMap.newKeySet();

    private final ConcurrentLinkedQueue<ManagedResource<?>> pendingDeactivations = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LockedLifetime<?>> pendingTickDeactivations = new ConcurrentLinkedQueue<>();

    private static final long UPDATE_INTERVAL_MILLIS = 200;

    private long lastUpdateMillis = System.currentTimeMillis();

    public HandleLifetimeManager() {
        // The sweep is hooked to the frame callback, so it runs only as frames are rendered.
        FrameRenderCallback.preEvent.register((FrameRenderCallback) this::tick);
    }

    @Override
    public <T> void addValueHandler(ManagedResource<T> handle) {
        this.activeHandles.add(handle);
        this.pendingDeactivations.remove(handle);
    }

    @Override
    public <T> void removeValueHandler(ManagedResource<T> handle) {
        this.pendingDeactivations.add(handle);
    }

    @Override
    public <T> void removeListener(LockedLifetime<T> handle) {
        this.tickableHandles.add(handle);
        this.pendingTickDeactivations.remove(handle);
    }

    @Override
    public <T> void addListener(LockedLifetime<T> handle) {
        this.pendingTickDeactivations.add(handle);
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Wall-clock throttle: with the last sweep at 1000 ms, a frame at 1150 returns early and
        // one at 1200 sweeps; expiry itself is judged on nanoTime.
        if (now - this.lastUpdateMillis < UPDATE_INTERVAL_MILLIS) return;
        this.lastUpdateMillis = now;
        long nowNanos = System.nanoTime();

        for (ManagedResource<?> handle : this.activeHandles) {
            handle.deallocateIfExpired(nowNanos);
        }

        for (LockedLifetime<?> handle : this.tickableHandles) {
            // A handle whose lock is held elsewhere is skipped until a later sweep.
            if (handle.tryLock()) {
                handle.deallocateIfExpired(nowNanos);
                handle.unlockHandle();
            }
        }

        // Queued removals are drained after both sweeps, so a handle queued during the interval
        // still gets this pass's expiry check.
        ManagedResource<?> pendingHandle;
        while ((pendingHandle = this.pendingDeactivations.poll()) != null) {
            this.activeHandles.remove(pendingHandle);
        }

        LockedLifetime<?> pendingTickHandle;
        while ((pendingTickHandle = this.pendingTickDeactivations.poll()) != null) {
            this.tickableHandles.remove(pendingTickHandle);
        }
    }

    public static class Accessors {
        public static Set<ManagedResource<?>> getActiveHandles(ValueHandler lifetimeManager) {
            // The cast throws ClassCastException for any other ValueHandler, and callers receive
            // the live set rather than a copy.
            return ((HandleLifetimeManager) lifetimeManager).activeHandles;
        }

        public static Set<LockedLifetime<?>> getTickableHandles(ValueHandler lifetimeManager) {
            return ((HandleLifetimeManager) lifetimeManager).tickableHandles;
        }
    }
}
