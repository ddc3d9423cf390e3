/*
 * Adds a ReentrantLock around a ManagedResource. Reading, allocating, replacing, renaming,
 * disposing and expiring the value all throw IllegalStateException unless the calling thread holds
 * the lock; state queries, markUsed and the timeout extensions do not check it. Callers take the
 * lock through tryLock, lockResource and unlock, or through a LockHandle in try-with-resources.
 * Registration goes to the manager's separate locked set and removal queue, and the manager's
 * periodic cleanup takes tryLock before calling expireIfIdle.
 */
package net.selvotro.feather;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LockedResource<T> extends ManagedResource<T> {

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * AutoCloseable wrapper for one hold of the lock; closing it releases exactly that hold.
     * Because the lock is reentrant, a thread may hold several handles, and each must be closed on
     * the thread that acquired it, since ReentrantLock.unlock from another thread throws
     * IllegalMonitorStateException.
     */
    public static class LockHandle implements AutoCloseable {
        private final ReentrantLock lock;

        private LockHandle(ReentrantLock lock) {
            this.lock = lock;
        }

        public static LockHandle acquire(ReentrantLock lock) {
            lock.lock();
            return new LockHandle(lock);
        }

        public static LockHandle tryAcquire(ReentrantLock lock) {
            // Returns null instead of waiting when another thread holds the lock; the thread that
            // already owns it gets a new handle.
            if (lock.tryLock()) {
                return new LockHandle(lock);
            }
            return null;
        }

        @Override
        public void close() {
            this.lock.unlock();
        }
    }

    protected LockedResource(ResourceManager manager, String name, T resource, long timeoutMs, Allocator<T> allocator,
            Deallocator<T> deallocator, DeallocationPolicy<T> policy) {
        super(manager, name, resource, timeoutMs, allocator, deallocator, policy);
    }

    public static <T> LockedResource<T> create2(@NotNull ResourceManager manager, @NotNull String name, @Nullable T resource, long timeoutMs,
            @Nullable Allocator<T> allocator, @Nullable Deallocator<T> deallocator,
            @Nullable DeallocationPolicy<T> deallocationPolicy) {
        LockedResource<T> mr = new LockedResource<>(manager, name, resource, timeoutMs, allocator, deallocator, deallocationPolicy);
        // Registers only when the resource is already non-null, through the override below; a
        // resource that starts out null registers on its first allocation.
        mr.notifyManagerRegister();
        return mr;
    }

    public static <T> LockedResource<T> createAndRegister2(@NotNull ResourceManager manager, @NotNull String name, @NotNull T resource, long timeoutMs) {
        return create2(manager, name, resource, timeoutMs, null, null, null);
    }

    public boolean tryLock() {
        return this.lock.tryLock();
    }

    public void lockResource() {
        this.lock.lock();
    }

    @NotNull
    public LockHandle lockHandle() {
        return LockHandle.acquire(lock);
    }

    @Nullable
    public LockHandle tryLockHandle() {
        return LockHandle.tryAcquire(lock);
    }

    public void unlock() {
        this.lock.unlock();
    }

    public boolean isHeldByCurrentThread() {
        return this.lock.isHeldByCurrentThread();
    }

    public boolean isLockedByOther() {
        return this.lock.isLocked() && !this.lock.isHeldByCurrentThread();
    }

    private void checkLockHeld() {
        // Passes at any reentrant depth, as long as the current thread owns the lock.
        if (this.lock.isLocked() && this.lock.isHeldByCurrentThread()) {
            return;
        }
        throw new IllegalStateException("This operation requires that the lock is held by the current thread.");
    }

    @Override
    @Nullable
    public T get() {
        this.checkLockHeld();
        return super.get();
    }

    @Override
    @Nullable
    public T getResourceOrNull() {
        this.checkLockHeld();
        return super.getResourceOrNull();
    }

    /**
     * isAllocated and isEmpty skip the lock check, so notifyManagerRegister, which calls
     * isAllocated from create2 and from the allocation paths, also works without the lock.
     */
    @Override
    public boolean isAllocated() {
        return super.isAllocated();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    @NotNull
    public T getResource() {
        this.checkLockHeld();
        return super.getResource();
    }

    /**
     * Goes through super, which calls this class's allocate and notifyManagerRegister overrides;
     * both pass because the lock is already held.
     */
    @Override
    @NotNull
    public T getOrAllocate() {
        this.checkLockHeld();
        return super.getOrAllocate();
    }

    @Override
    @NotNull
    public T allocate(Allocator<T> allocator) {
        this.checkLockHeld();
        return super.allocate(allocator);
    }

    @Override
    public void setResource(T resource) {
        this.checkLockHeld();
        super.setResource(resource);
    }

    @Override
    public void release() {
        this.checkLockHeld();
        super.release();
    }

    /**
     * close and release also reach this method, so they need the lock too; the removal is queued
     * through scheduleLockedRemoval.
     */
    @Override
    public void dispose() {
        this.checkLockHeld();
        super.dispose();
    }

    /**
     * ResourceManager.cleanup meets this check by taking tryLock itself before calling.
     */
    @Override
    public void expireIfIdle(long now) {
        this.checkLockHeld();
        super.expireIfIdle(now);
    }

    @Override
    public void setName(String name) {
        this.checkLockHeld();
        super.setName(name);
    }

    @Override
    public void markUsed() {
        super.markUsed();
    }

    @Override
    public void extendTimeout(long extraNanos) {
        super.extendTimeout(extraNanos);
    }

    @Override
    public void extendTimeoutMillis(long extraMs) {
        super.extendTimeoutMillis(extraMs);
    }

    @Override
    public Lease<T> borrow() {
        // The lock is taken only for the borrow and released before returning, so the caller need
        // not hold it, and the returned Lease does not keep it.
        this.lock.lock();
        try {
            return super.borrow();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    protected void notifyManagerRegister() {
        if (this.isAllocated()) {
            this.manager.registerLocked(this);
        }
    }

    @Override
    protected void notifyManagerRemoval() {
        this.manager.scheduleLockedRemoval(this);
    }

    public static <T> Builder<T> builder2() {
        return new Builder<>();
    }

    /**
     * The defaults match ManagedResource.Builder: the name "unnamed", a 60 000 ms timeout, and
     * null for everything else.
     */
    public static final class Builder<T> {
        private ResourceManager manager;
        private String name = "unnamed";
        private long timeoutMillis = 60_000L;
        @Nullable
        private T initialValue;
        @Nullable
        private Allocator<T> allocator;
        @Nullable
        private Deallocator<T> deallocator;
        @Nullable
        private DeallocationPolicy<T> deallocationPolicy;

        Builder() {
        }

        public Builder<T> manager(ResourceManager manager) {
            this.manager = manager;
            return this;
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> timeout(long millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Builder<T> initial(@Nullable T value) {
            this.initialValue = value;
            return this;
        }

        public Builder<T> allocator(Allocator<T> allocator) {
            this.allocator = allocator;
            return this;
        }

        public Builder<T> deallocator(Deallocator<T> deallocator) {
            this.deallocator = deallocator;
            return this;
        }

        public Builder<T> policy(DeallocationPolicy<T> policy) {
            this.deallocationPolicy = policy;
            return this;
        }

        public LockedResource<T> build() {
            // A manager is required; because build calls create2, a null initial value leaves the
            // resource unregistered until it is allocated.
            if (this.manager == null) throw new IllegalStateException("lifetimeManager is required");
            return LockedResource.create2(
                    this.manager,
                    this.name,
                    this.initialValue,
                    this.timeoutMillis,
                    this.allocator,
                    this.deallocator,
                    this.deallocationPolicy
            );
        }
    }
}
