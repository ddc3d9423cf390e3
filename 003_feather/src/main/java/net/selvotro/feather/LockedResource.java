/*
 * Extends ManagedResource so that each accessor and mutator it overrides first checks that the
 * calling thread holds its ReentrantLock, and throws IllegalStateException if it does not. Callers
 * take the lock directly with lock, tryLock and unlock, or through a LockGuard in
 * try-with-resources, which unlocks on close. Registration goes to the owner's locked queues
 * instead of the plain ones. The ResourceManager tick expires a locked resource only when its own
 * tryLock succeeds.
 */
package net.selvotro.feather;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends a {@link ManagedResource} with a {@link ReentrantLock} to ensure that the resource is not
 * accessed concurrently from multiple threads.
 */
public class LockedResource<T> extends ManagedResource<T> {
    /**
     * One lock per resource; it is reentrant, so a thread holding it can call lock again but must
     * unlock once per lock.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Releases the lock on close, so a try-with-resources block unlocks even when its body throws.
     */
    public static class LockGuard implements AutoCloseable {
        private final ReentrantLock lock;

        private LockGuard(final ReentrantLock lock) {
            this.lock = lock;
        }

        @NotNull
        public static LockGuard lock(final ReentrantLock lock) {
            lock.lock();
            return new LockGuard(lock);
        }

        @Nullable
        public static LockGuard tryLock(final ReentrantLock lock) {
            if (lock.tryLock()) {
                return new LockGuard(lock);
            }
            return null;
        }

        @Override
        public void close() {
            lock.unlock();
        }
    }

    protected LockedResource(final ResourceManager owner, final String name, final T resource, final long lifetime,
            final Allocator<T> allocator, final Deallocator<T> deallocator, final DeallocationPolicy<T> policy) {
        super(owner, name, resource, lifetime, allocator, deallocator, policy);
    }

    public static <T> LockedResource<T> create(final @NotNull ResourceManager owner, final @NotNull String name,
            final @Nullable T resource, final long lifetime, final @Nullable Allocator<T> allocator,
            final @Nullable Deallocator<T> deallocator, final @Nullable DeallocationPolicy<T> policy) {
        return new LockedResource<>(owner, name, resource, lifetime, allocator, deallocator, policy);
    }

    public static <T> LockedResource<T> create(final @NotNull ResourceManager owner, final @NotNull String name,
            final @NotNull T resource, final long lifetime) {
        return create(owner, name, resource, lifetime, null, null, null);
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void lock() {
        lock.lock();
    }

    @NotNull
    public LockGuard acquireGuard() {
        return LockGuard.lock(lock);
    }

    @Nullable
    public LockGuard tryAcquireGuard() {
        return LockGuard.tryLock(lock);
    }

    public void unlock() {
        lock.unlock();
    }

    public boolean isHeldByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    /**
     * False when the lock is free or when the current thread holds it.
     */
    public boolean isLockedByOther() {
        return lock.isLocked() && !lock.isHeldByCurrentThread();
    }

    private void checkLockHeld() {
        // Throws unless the current thread holds the lock, so every overridden method below needs
        // lock, tryLock or a guard first; peek, touch and use are not overridden and skip this
        // check.
        if (!lock.isLocked() || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException(
                    "This operation requires that the lock is held by the current thread.");
        }
    }

    @Override
    @Nullable
    public T get() {
        checkLockHeld();
        return super.get();
    }

    @NotNull
    @Override
    public T getNonNull() {
        checkLockHeld();
        return super.getNonNull();
    }

    @NotNull
    @Override
    public T getOrAllocate() {
        checkLockHeld();
        return super.getOrAllocate();
    }

    @NotNull
    @Override
    public T allocateIfNeeded(final Allocator<T> allocator) {
        checkLockHeld();
        return super.allocateIfNeeded(allocator);
    }

    @Override
    public void set(final T resource) {
        checkLockHeld();
        super.set(resource);
    }

    @Override
    public void release() {
        checkLockHeld();
        super.release();
    }

    @Override
    public void deallocate2() {
        checkLockHeld();
        super.deallocate2();
    }

    @Override
    public void tryExpire(final long now) {
        checkLockHeld();
        super.tryExpire(now);
    }

    /**
     * The ManagedResource constructor calls this before this class's field initializers run, so it
     * must not use lock. It reads only the resource state and owner.
     */
    @Override
    protected void register() {
        if (isAllocated()) {
            this.owner.registerLocked(this);
        }
    }

    /**
     * Queues this resource on the owner's locked pending list only if a value is still held when
     * called.
     */
    @Override
    protected void unregister() {
        if (isAllocated()) {
            this.owner.unregisterLocked(this);
        }
    }
}
