/*
 * Tracks live ManagedResource and LockedResource instances and expires idle ones from a tick
 * hooked into framePreRender. Resources add themselves to the active queues when they hold a
 * value, and add themselves to the pending queues when they unregister. A tick that passes the
 * interval check first runs expiry and then drops pending entries from the active queues. Locked
 * resources are expired only when their lock can be taken without waiting, so one held elsewhere
 * is retried on a later tick.
 */
package net.selvotro.feather;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.selvotro.vendor.javax.inject.Singleton;

import org.lwjgl.glfw.GLFW;

@Singleton
public class ResourceManager {
    /**
     * When a resource is registered, it is added to the {@link #activeResources} queue.
     */
    final ConcurrentLinkedQueue<ManagedResource<?>> activeResources = new ConcurrentLinkedQueue<>();

    /**
     * When a locked resource is registered, it is added to the {@link #activeLocked} queue.
     */
    final ConcurrentLinkedQueue<LockedResource<?>> activeLocked = new ConcurrentLinkedQueue<>();

    /**
     * When a non-locked resource is unregistered, it is added to the {@link #pending} queue.
     */
    private final ConcurrentLinkedQueue<ManagedResource<?>> pending = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<LockedResource<?>> pendingLocked = new ConcurrentLinkedQueue<>();

    /**
     * 200,000,000 ns is 200 ms, so expiry runs at most five times per second however fast frames
     * render.
     */
    private static final long CHECK_INTERVAL_NANOS = 200_000_000;
    private long lastCheck;

    public ResourceManager() {
        GLFW.glfwInit();

        // Starting from construction time puts the first expiry pass one interval after startup.
        lastCheck = TimeUtil.getTimeNanos();

        FrameRenderCallback.framePreRender.register(this::tick);
    }

    /**
     * The contains check makes repeated registration harmless, since set and allocateIfNeeded call
     * it on resources that may already be active. Removing from pending cancels an unregister the
     * tick has not processed yet.
     */
    protected <T> void register(final ManagedResource<T> resource) {
        if (!activeResources.contains(resource)) {
            activeResources.add(resource);
        }

        pending.remove(resource);
    }

    /**
     * Only queues the resource: it stays in activeResources and keeps being checked until the next
     * tick that passes the interval.
     */
    protected <T> void unregister(final ManagedResource<T> resource) {
        pending.add(resource);
    }

    protected <T> void registerLocked(final LockedResource<T> resource) {
        if (!activeLocked.contains(resource)) {
            activeLocked.add(resource);
        }

        pendingLocked.remove(resource);
    }

    protected <T> void unregisterLocked(final LockedResource<T> resource) {
        pendingLocked.add(resource);
    }

    // Expires idle resources at most once per check interval, then drops the unregistered ones.
    private void tick() {
        final var now = TimeUtil.getTimeNanos();
        // Example: with lastCheck at 1,000,000,000 ns, a tick at 1,150,000,000 returns early and
        // one at 1,200,000,000 proceeds.
        if (now - lastCheck < CHECK_INTERVAL_NANOS) {
            return;
        }

        lastCheck = now;

        for (final var handle : activeResources) {
            handle.tryExpire(now);
        }

        for (final var handle : activeLocked) {
            // tryLock keeps the frame from blocking on a resource another thread is using; unlock
            // runs only when the lock was taken.
            if (handle.tryLock()) {
                handle.tryExpire(now);
                handle.unlock();
            }
        }

        // Runs after the expiry loops, so resources deallocated during this tick leave the active
        // queues in the same tick.
        for (final var handle : pending) {
            activeResources.remove(handle);
            pending.remove(handle);
        }

        for (final var handle : pendingLocked) {
            activeLocked.remove(handle);
            pendingLocked.remove(handle);
        }
    }

    /**
     * Returns the live package-private queues themselves, so changes made through them affect the
     * manager.
     */
    public static class ResourceManagerAccessor {
        public static ConcurrentLinkedQueue<ManagedResource<?>> getActiveResources(final ResourceManager r) {
           return r.activeResources;
        }

        public static ConcurrentLinkedQueue<LockedResource<?>> getActiveLocked(final ResourceManager r) {
            return r.activeLocked;
        }
    }
}
