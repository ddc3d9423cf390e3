/*
 * Wraps a ManagedResource in a reentrant lock so that reading, allocating, replacing, releasing,
 * deallocating or renaming the held value throws IllegalStateException unless the calling thread
 * holds the lock. Callers take the lock with lockHandle/unlockHandle, tryLock, or a LockGuard from
 * acquireGuard or tryAcquireGuard, and then call the guarded methods. Presence checks, touch and
 * lifetime adjustments pass straight through without the check. Instances come from create,
 * createSimple or the Builder, and each of these registers the handle as a listener of its
 * ValueHandler only when it starts with a resource.
 */
package net.selvotro.feather;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LockedLifetime<T> extends ManagedResource<T> {
  /**
   * One lock per handle. Because it is reentrant, the holding thread may take nested guards or
   * call acquireUse, but each lock call must be matched by exactly one unlock.
   */
  private final ReentrantLock lock = new ReentrantLock();

  /**
   * Ties one lock hold to a try-with-resources block: close releases a single hold, so the guard
   * must be closed on the thread that acquired it.
   */
  public static class LockGuard implements AutoCloseable {
    private final ReentrantLock lock;

    private LockGuard(final ReentrantLock lock) {
      this.lock = lock;
    }

    public static LockGuard acquire(final ReentrantLock lock) {
      lock.lock();
      return new LockGuard(lock);
    }

    /**
     * Returns null instead of blocking when another thread holds the lock. Java skips close for a
     * null resource, so a try-with-resources body would then run without the lock unless the
     * caller checks.
     */
    public static LockGuard tryAcquire(final ReentrantLock lock) {
      if (lock.tryLock()) {
        return new LockGuard(lock);
      }
      return null;
    }

    @Override
    public void close() {
      this.lock.unlock();
    }
  }

  protected LockedLifetime(
      final ValueHandler manager,
      final String name,
      final T resource,
      final long lifetimeMillis,
      final Allocator<T> allocator,
      final Deallocator<T> deallocator,
      final DeallocationCondition<T> deallocationCondition) {
    super(manager, name, resource, lifetimeMillis, allocator, deallocator, deallocationCondition);
  }

  public static <T> LockedLifetime<T> create(
      @NotNull final ValueHandler manager,
      @NotNull final String name,
      @Nullable final T resource,
      final long lifetimeMillis,
      @Nullable final Allocator<T> allocator,
      @Nullable final Deallocator<T> deallocator,
      @Nullable final DeallocationCondition<T> deallocationCondition) {
    // registerResource is the override below, so a handle built with a null resource is not added
    // as a listener here.
    final LockedLifetime<T> handle = new LockedLifetime<>(manager, name, resource, lifetimeMillis, allocator, deallocator, deallocationCondition);
    handle.registerResource();
    return handle;
  }

  public static <T> LockedLifetime<T> createSimple(
      @NotNull final ValueHandler manager,
      @NotNull final String name,
      @NotNull final T resource,
      final long lifetimeMillis) {
    return create(manager, name, resource, lifetimeMillis, null, null, null);
  }

  public boolean tryLock() {
    return this.lock.tryLock();
  }

  public void lockHandle() {
    this.lock.lock();
  }

  @NotNull
  public LockGuard acquireGuard() {
    return LockGuard.acquire(this.lock);
  }

  @Nullable
  public LockGuard tryAcquireGuard() {
    return LockGuard.tryAcquire(this.lock);
  }

  /**
   * As with ReentrantLock, this throws IllegalMonitorStateException if the current thread does not
   * hold the lock.
   */
  public void unlockHandle() {
    this.lock.unlock();
  }

  public boolean isHeldByCurrentThread() {
    return this.lock.isHeldByCurrentThread();
  }

  /**
   * The answer is only a snapshot and can change as soon as it returns, so it cannot stand in for
   * taking the lock.
   */
  public boolean isLockedByOtherThread() {
    return this.lock.isLocked() && !this.lock.isHeldByCurrentThread();
  }

  /**
   * Shared check for the guarded overrides below: it only verifies ownership and never takes the
   * lock itself.
   */
  private void requireLockHeld() {
    if (!this.lock.isLocked() || !this.lock.isHeldByCurrentThread()) {
      throw new IllegalStateException("This operation requires that the lock is held by the current thread.");
    }
  }

  @Override
  @Nullable
  public T get() {
    this.requireLockHeld();
    return super.get();
  }

  @Override
  @Nullable
  public T peekResource() {
    this.requireLockHeld();
    return super.peekResource();
  }

  /**
   * This override and the presence, touch and lifetime overrides below skip requireLockHeld, so
   * they may be called without the lock.
   */
  @Override
  public boolean hasResource() {
    return super.hasResource();
  }

  @Override
  public boolean isEmpty() {
    return super.isEmpty();
  }

  @Override
  @NotNull
  public T requireResource() {
    this.requireLockHeld();
    return super.requireResource();
  }

  @Override
  @NotNull
  public T getOrAllocate() {
    this.requireLockHeld();
    return super.getOrAllocate();
  }

  @Override
  @NotNull
  public T allocateIfEmpty(final Allocator<T> allocator) {
    this.requireLockHeld();
    return super.allocateIfEmpty(allocator);
  }

  @Override
  public void replaceResource(final T resource) {
    this.requireLockHeld();
    super.replaceResource(resource);
  }

  @Override
  public void release() {
    this.requireLockHeld();
    super.release();
  }

  @Override
  public void deallocateResource() {
    this.requireLockHeld();
    super.deallocateResource();
  }

  @Override
  public void deallocateIfExpired(final long currentTimeNanos) {
    this.requireLockHeld();
    super.deallocateIfExpired(currentTimeNanos);
  }

  @Override
  public void setName(final String name) {
    this.requireLockHeld();
    super.setName(name);
  }

  @Override
  public void touch() {
    super.touch();
  }

  @Override
  public void extendLifetimeNanos(final long nanos) {
    super.extendLifetimeNanos(nanos);
  }

  @Override
  public void adjustLifetimeMillis(final long millis) {
    super.adjustLifetimeMillis(millis);
  }

  @Override
  public ResourceUse<T> acquireUse() {
    // Holds the lock only around the super call, so this works whether or not the caller already
    // holds it. The hold count returns to its previous value on exit.
    this.lock.lock();
    try {
      return super.acquireUse();
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  protected void registerResource() {
    // An empty handle is not registered with the manager here.
    if (this.hasResource()) {
      this.manager.addListener(this);
    }
  }

  @Override
  protected void unregisterResource() {
    // Removes the listener unconditionally, even for an empty handle that registerResource never
    // added.
    this.manager.removeListener(this);
  }

  public static <T> Builder<T> lifetimeBuilder() {
    return new Builder<>();
  }

  /**
   * Defaults are the name "unnamed" and 60000 ms, which is 60 seconds. The resource, allocator,
   * deallocator and condition default to null.
   */
  public static final class Builder<T> {
    private ValueHandler lifetimeManager;
    private String name = "unnamed";
    private long lifetimeMillis = 60000L;
    @Nullable
    private T initialResource;
    @Nullable
    private Allocator<T> allocator;
    @Nullable
    private Deallocator<T> deallocator;
    @Nullable
    private DeallocationCondition<T> deallocationCondition;

    Builder() {}

    public Builder<T> lifetimeManager(final ValueHandler lifetimeManager) {
      this.lifetimeManager = lifetimeManager;
      return this;
    }

    public Builder<T> name(final String name) {
      this.name = name;
      return this;
    }

    public Builder<T> lifetimeMillis(final long lifetimeMillis) {
      this.lifetimeMillis = lifetimeMillis;
      return this;
    }

    public Builder<T> initialResource(@Nullable final T initial) {
      this.initialResource = initial;
      return this;
    }

    public Builder<T> allocator(final Allocator<T> allocator) {
      this.allocator = allocator;
      return this;
    }

    public Builder<T> deallocator(final Deallocator<T> deallocator) {
      this.deallocator = deallocator;
      return this;
    }

    public Builder<T> deallocationCondition(final DeallocationCondition<T> deallocationCondition) {
      this.deallocationCondition = deallocationCondition;
      return this;
    }

    public LockedLifetime<T> build() {
      // Only the manager is mandatory; every other field falls back to its default.
      if (this.lifetimeManager == null) {
        throw new IllegalStateException("lifetimeManager is required");
      }
      return LockedLifetime.create(this.lifetimeManager, this.name, this.initialResource, this.lifetimeMillis, this.allocator, this.deallocator, this.deallocationCondition);
    }
  }
}
