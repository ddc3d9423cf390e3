/*
 * Tracks live ManagedResource and LockedResource objects in two concurrent sets and removes them
 * in batches. Resources call register or scheduleRemoval on their own transitions. cleanup runs
 * from the pre-frame render callback at most once per 200 ms; it expires idle resources first and
 * then drains both removal queues, so a resource disposed in that pass also leaves its set in the
 * same pass.
 */
package net.selvotro.feather;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.selvotro.vendor.javax.inject.Singleton;

import org.lwjgl.glfw.GLFW;

@Singleton
public class ResourceManager {

    final Set<ManagedResource<?>> activeResources = ConcurrentHashMap.newKeySet();
    final Set<LockedResource<?>> activeLockedResources = ConcurrentHashMap.newKeySet();
    private final ConcurrentLinkedQueue<ManagedResource<?>> pendingRemovals = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LockedResource<?>> pendingLockedRemovals = new ConcurrentLinkedQueue<>();

    private static final long CLEANUP_INTERVAL_NANOS = 200_000_000L;
    private long lastCleanupTime;


    public ResourceManager() {
        GLFW.glfwInit();
        this.lastCleanupTime = Platform2.nanos();
        // cleanup is private and is invoked only by the FrameRenderCallback.PRE hook registered
        // here.
        FrameRenderCallback.PRE.register(this::cleanup);
    }

    protected <T> void register(ManagedResource<T> resource) {
        this.activeResources.add(resource);
        // Dropping the pending removal lets a resource that is disposed and then reallocated
        // before the next cleanup stay in the active set.
        this.pendingRemovals.remove(resource);
    }


    protected <T> void scheduleRemoval(ManagedResource<T> resource) {
        this.pendingRemovals.add(resource);
    }


    protected <T> void registerLocked(LockedResource<T> resource) {
        this.activeLockedResources.add(resource);
        this.pendingLockedRemovals.remove(resource);
    }


    protected <T> void scheduleLockedRemoval(LockedResource<T> resource) {
        this.pendingLockedRemovals.add(resource);
    }

    private void cleanup() {
        long now = Platform2.nanos();

        // Example: with a 200 000 000 ns interval, a frame 150 ms after the last pass returns at
        // once, and a frame 250 ms after it runs the cleanup.
        if (now - this.lastCleanupTime < CLEANUP_INTERVAL_NANOS) {
            return;
        }
        this.lastCleanupTime = now;

        for (ManagedResource<?> resource : this.activeResources) {
            resource.expireIfIdle(now);
        }

        // Locked resources that are currently in use by another thread are skipped
        for (LockedResource<?> resource : this.activeLockedResources) {
            if (resource.tryLock()) {
                resource.expireIfIdle(now);
                resource.unlock();
            }
        }

        ManagedResource<?> removed;
        while ((removed = this.pendingRemovals.poll()) != null) {
            this.activeResources.remove(removed);
        }

        LockedResource<?> lockedRemoved;
        while ((lockedRemoved = this.pendingLockedRemovals.poll()) != null) {
            this.activeLockedResources.remove(lockedRemoved);
        }
    }

    public static class ResourceAccess {

        /**
         * These return the live sets themselves, so changes made by cleanup show through.
         */
        public static Set<ManagedResource<?>> getResources(ResourceManager manager) {
            return manager.activeResources;
        }

        public static Set<LockedResource<?>> getLockedResources(ResourceManager manager) {
            return manager.activeLockedResources;
        }
    }

}
