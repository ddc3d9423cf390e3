package net.selvotro.feather;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.environment.RhiDevConsole;
import net.selvotro.feather.rhi.environment.RhiEnvironment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A resource that may be allocated on demand and deallocated after a suitable
 * lifetime has passed since its last use.
 */
public class ManagedResource<T> implements AutoCloseable {
    private static final RhiAssert ASSERTIONS = RhiAssert.forName("ManagedResource");
    private static final Logger LOG = LoggerFactory.getLogger("ManagedResource");

    /**
     * The handle is added to this manager while it holds a value and removed again on every
     * deallocation.
     */
    protected final ValueHandler manager;
    private String name;
    private T resource;
    /**
     * A System.nanoTime reading, meaningful only as a difference from another reading in the same
     * JVM and not as a wall-clock time; the millisecond getters inherit that.
     */
    private final long createdNanos;
    private final long lifetimeMillis;
    private long lastAccessNanos;
    /**
     * Raised and lowered only by ResourceUse. While it is positive, deallocation is refused and
     * expiry is skipped.
     */
    private int useCount = 0;

    @Nullable
    private final Allocator<T> allocator;
    @Nullable
    private final Deallocator<T> deallocator;
    @Nullable
    private final DeallocationCondition<T> deallocationCondition;

    /**
     * The constructor does not register with the manager; create does. A subclass built directly
     * stays unregistered until a value is allocated or replaced.
     */
    protected ManagedResource(
        ValueHandler manager,
        @org.jetbrains.annotations.NotNull String name,
        @Nullable T resource,
        long lifetimeMillis,
        @Nullable Allocator<T> allocator,
        @Nullable Deallocator<T> deallocator,
        @Nullable DeallocationCondition<T> deallocationCondition
    ) {
        this.manager = manager;
        this.name = name;
        this.resource = resource;
        this.createdNanos = System.nanoTime();
        this.lifetimeMillis = lifetimeMillis;
        this.allocator = allocator;
        this.deallocator = deallocator;
        this.deallocationCondition = deallocationCondition;
        this.lastAccessNanos = System.nanoTime();
    }

    @Override
    public void close() {
        deallocateResource();
    }

    @Contract(value = "_,_,_,_,_,_,_->new", mutates = "param1")
    public static <T> ManagedResource<T> create(
        @org.jetbrains.annotations.NotNull ValueHandler manager,
        @org.jetbrains.annotations.NotNull String name,
        @Nullable T resource,
        long lifetimeMillis,
        @Nullable Allocator<T> allocator,
        @Nullable Deallocator<T> deallocator,
        @Nullable DeallocationCondition<T> deallocationCondition
    ) {
        ManagedResource<T> handle = new ManagedResource<>(
            manager,
            name,
            resource,
            lifetimeMillis,
            allocator,
            deallocator,
            deallocationCondition
        );
        // Skipped when the initial resource is null, so an empty handle joins the manager only on
        // its first allocation.
        handle.registerResource();

        return handle;
    }

    @Contract(value = "_,_,_,_->new", mutates = "param1")
    public static <T> ManagedResource<T> create(
        @org.jetbrains.annotations.NotNull ValueHandler manager,
        @org.jetbrains.annotations.NotNull String name,
        @org.jetbrains.annotations.NotNull T resource,
        long lifetimeMillis
    ) {
        // With no allocator, a released handle cannot be refilled by getOrAllocate. With no
        // deallocator, release just drops the reference.
        return create(manager, name, resource, lifetimeMillis, null, null, null);
    }

    /**
     * Gets the resource without allocating it. If the resource is present,
     * the last access time is refreshed.
     *
     * @return the resource, or null if it is not allocated
     */
    @Contract(mutates = "this")
    @Nullable
    public T get() {
        // Reading an empty handle does not refresh the access time.
        if (this.resource != null) {
            this.lastAccessNanos = System.nanoTime();
        }
        return this.resource;
    }

    /**
     * Gets the resource without allocating it or refreshing the last access time.
     *
     * @return the resource as described above
     */
    @Contract(pure = true)
    @Nullable
    public T peekResource() {
        return this.resource;
    }

    /**
     * Requires that the resource is not null. If it is, throws an
     * {@link IllegalStateException}.
     *
     * @return the resource
     */
    @Contract(mutates = "this")
    @org.jetbrains.annotations.NotNull
    public T requireResource() {
        if (this.resource == null) {
            throw new IllegalStateException("Resource is null");
        }
        this.lastAccessNanos = System.nanoTime();
        return this.resource;
    }

    /**
     * Gets the resource, allocating it if necessary.
     * If the resource is null and no allocator is set, an exception is thrown.
     *
     * @return the resource as described above
     */
    @Contract(mutates = "this")
    public @org.jetbrains.annotations.NotNull T getOrAllocate() {
        return this.allocateIfEmpty(this.allocator);
    }

    /**
     * If the resource is null, allocates it using the given allocator.
     * In either case the last access time is refreshed.
     *
     * @param allocator the allocator to use if needed
     * @return the resource
     */
    @Contract(mutates = "this")
    @org.jetbrains.annotations.NotNull
    public T allocateIfEmpty(@Nullable Allocator<T> allocator) {
        if (this.resource == null) {
            if (allocator == null) {
                throw new IllegalStateException("Allocator is not set and resource is null");
            }
            // The value is stored before registering because registerResource checks
            // this.resource. A null from the allocator therefore leaves the handle unregistered.
            this.resource = allocator.allocate();
            this.registerResource();
            if (RhiEnvironment.service.isProfiling()) {
                RhiDevConsole.instance.logDebug("ManagedResource", "Automatically allocating resource: " + this.name);
            }
        }

        this.lastAccessNanos = System.nanoTime();

        return this.resource;
    }

    /**
     * Replaces the current resource with the provided one.
     *
     * @param resource the resource to replace with
     */
    @Contract(mutates = "this")
    public void replaceResource(T resource) {
        // Emptying a handle goes through release instead, so the deallocator and unregistration
        // both run.
        if (resource == null) {
            throw new IllegalArgumentException("Resource cannot be null");
        }

        T oldResource = this.resource;
        // Stored first because registerResource reads the field. On failure the old value is put
        // back, stays allocated, and the exception propagates.
        this.resource = resource;

        try {
            this.registerResource();
        } catch (Exception e) {
            // If registerResource fails, restore the old resource
            this.resource = oldResource;
            throw e;
        }

        // Deallocate the old resource if a deallocator is provided
        if (oldResource != null && oldResource != resource && deallocator != null) {
            try {
                deallocator.deallocate(oldResource);
            } catch (Exception e) {
                LOG.error("Failed to deallocate old resource '{}': {}", this.name, e.getMessage());
            }
        }
        if (RhiEnvironment.service.isProfiling()) {
            LOG.info("Updating resource: {}", this.name);
        }
        this.lastAccessNanos = System.nanoTime();
    }

    /**
     * Explicitly releases the resource, deallocating it immediately.
     */
    @Contract(mutates = "this")
    public void release() {
        deallocateResource();
    }

    /**
     * Returns true if this resource currently holds a non-null value.
     *
     * @return true if the resource is not null
     */
    @Contract(pure = true)
    public boolean hasResource() {
        return this.resource != null;
    }

    /**
     * Returns true if this resource currently holds no value.
     *
     * @return true if the resource is null
     */
    @Contract(pure = true)
    public boolean isEmpty() {
        return this.resource == null;
    }

    /**
     * Updates the last access time to the current time, deferring deallocation.
     */
    @Contract(mutates = "this")
    public void touch() {
        this.lastAccessNanos = System.nanoTime();
    }

    /**
     * Sets the last access time so that the remaining lifetime is the
     * given number of nanoseconds.
     *
     * @param nanos the remaining lifetime in nanoseconds
     */
    @Contract(mutates = "this")
    public void extendLifetimeNanos(long nanos) {
        // Example: with a 60000 ms lifetime, nanos 5_000_000_000 puts the last access 55 s in the
        // past, leaving 5 s. A small argument shortens the lifetime, and one above the lifetime
        // puts the access time in the future.
        this.lastAccessNanos = System.nanoTime() - this.lifetimeMillis * 1_000_000 + nanos;
    }

    /**
     * Sets the last access time so that the remaining lifetime is the
     * given number of milliseconds.
     *
     * @param millis the remaining lifetime in milliseconds
     */
    @Contract(mutates = "this")
    public void adjustLifetimeMillis(long millis) {
        // Example: with a 60000 ms lifetime, millis 2000 sets the last access 58 s ago, so 2 s
        // remain.
        this.lastAccessNanos = System.nanoTime() + (millis - this.lifetimeMillis) * 1_000_000;
    }

    /**
     * Returns the last accessed nanosecond timestamp converted to milliseconds.
     *
     * @return the last accessed timestamp in milliseconds
     */
    @Contract(pure = true)
    public double getLastAccessMillis() {
        return this.lastAccessNanos / 1_000_000.0;
    }

    /**
     * Returns the last accessed timestamp in nanoseconds.
     *
     * @return last access time in nanoseconds
     */
    @Contract(pure = true)
    public long getLastAccessNanos() {
        return this.lastAccessNanos;
    }

    /**
     * Returns the remaining time (ms) until the resource is automatically deallocated.
     * If the resource is not expired, this is positive, and if it's expired, this is
     * negative. Note that if the resource is not allocated, this counts down towards
     * zero just as it would if the resource was allocated.
     *
     * @return the remaining lifetime in milliseconds
     */
    @Contract(pure = true)
    public double getRemainingMillis() {
        // Elapsed nanoseconds are divided as longs, so partial milliseconds are dropped before
        // subtracting. For example, 1.9 ms elapsed counts as 1 ms, and the result is always a
        // whole number.
        return this.lifetimeMillis - (System.nanoTime() - this.lastAccessNanos) / 1_000_000;
    }

    /**
     * Returns the remaining time (ns) until the resource is automatically deallocated.
     * If the resource is not expired, this is positive, and if it's expired, this is
     * negative. Note that if the resource is not allocated, this counts down towards
     * zero just as it would if the resource was allocated.
     *
     * @return the remaining lifetime in nanoseconds
     */
    @Contract(pure = true)
    public long getRemainingNanos() {
        return this.lifetimeMillis * 1_000_000 - (System.nanoTime() - this.lastAccessNanos);
    }

    /**
     * Returns the creation timestamp in milliseconds.
     *
     * @return the creation time in milliseconds
     */
    @Contract(pure = true)
    public double getCreatedMillis() {
        return this.createdNanos / 1_000_000.0;
    }

    /**
     * Returns the creation timestamp in nanoseconds.
     *
     * @return the creation time in nanoseconds
     */
    @Contract(pure = true)
    public long getCreatedNanos() {
        return this.createdNanos;
    }

    /**
     * Acquires the resource and increments the reference count. Requires the resource is not null.
     *
     * @return the resource wrapped in a {@link ResourceUse}
     */
    @Contract(mutates = "this")
    public ResourceUse<T> acquireUse() {
        // A use does not refresh the access time. Close it, ideally in try-with-resources, or the
        // count stays positive and the resource is never deallocated.
        if (this.resource == null) {
            throw new IllegalStateException("Resource is null");
        }
        return new ResourceUse<>(this);
    }

    /**
     * Returns the current reference count.
     *
     * @return the number of active usages
     */
    @Contract(pure = true)
    public int getUseCount() {
        return this.useCount;
    }

    /**
     * Deallocates the resource immediately, asserting that no uses are in progress.
     */
    @Contract(mutates = "this")
    public void deallocateResource() {
        if (this.useCount > 0) {
            // The value is left as it is whatever the assertion does, so a handle in use is never
            // freed through this path.
            ASSERTIONS.that(false, "deallocating resource while it is still in use: {}", this.name);
            return;
        }

        // Without a deallocator the reference is only dropped.
        if (this.deallocator != null && this.resource != null) {
            this.deallocator.deallocate(this.resource);
        }

        // Checked before the field is nulled, since it is always null afterwards.
        if (RhiEnvironment.service.isProfiling() && this.resource != null) {
            LOG.debug("Deallocating resource: {}", this.name);
        }

        this.resource = null;
        // Runs even when the handle was already empty. Repeated close or release calls therefore
        // run the deallocator at most once but unregister each time.
        this.unregisterResource();
    }

    /**
     * Deallocates the resource if it has expired and is not currently in use.
     *
     * @param currentTimeNanos the current time in nanoseconds
     */
    @Contract(mutates = "this")
    public void deallocateIfExpired(long currentTimeNanos) {
        long lifetimeNanos;
        // Avoid overflow
        if (this.lifetimeMillis >= Long.MAX_VALUE / 1_000_000) {
            lifetimeNanos = Long.MAX_VALUE;
        } else {
            lifetimeNanos = this.lifetimeMillis * 1_000_000;
        }

        // currentTimeNanos must come from System.nanoTime to be comparable, and taking the
        // difference stays correct if nanoTime wraps. The boundary counts as expired: with a 60000
        // ms lifetime, a call exactly 60 s after the last access deallocates. The custom condition
        // is consulted last, and only when every other test has passed.
        boolean shouldDeallocate = useCount <= 0 && resource != null
            && currentTimeNanos - this.lastAccessNanos >= lifetimeNanos
            && (deallocationCondition == null || deallocationCondition.shouldDeallocate(this));

        if (shouldDeallocate) {
            deallocateResource();
        }
    }

    @Contract(mutates = "this")
    protected void registerResource() {
        if (this.resource != null) {
            this.manager.addValueHandler(this);
        }
    }

    @Contract(mutates = "this")
    protected void unregisterResource() {
        this.manager.removeValueHandler(this);
    }

    /**
     * Gets the name associated with this resource handle.
     *
     * @return the resource name
     */
    @Contract(pure = true)
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name associated with this resource handle.
     *
     * @param name the new name
     */
    @Contract(mutates = "this")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A factory for allocating resources lazily.
     */
    @FunctionalInterface
    public interface Allocator<T> {
        @org.jetbrains.annotations.NotNull T allocate();
    }

    /**
     * A callback for freeing a resource as it's deallocated.
     */
    @FunctionalInterface
    public interface Deallocator<T> {
        void deallocate(@org.jetbrains.annotations.NotNull T resource);
    }

    /**
     * An additional test that must pass before an expired resource that is
     * not in use is deallocated. It's called as the last step before deallocation.
     */
    @FunctionalInterface
    public interface DeallocationCondition<T> {
        boolean shouldDeallocate(@org.jetbrains.annotations.NotNull ManagedResource<T> resource);
    }

    /**
     * A use of a resource, counting its references.
     */
    public static final class ResourceUse<T> implements AutoCloseable {
        private final ManagedResource<T> managed;

        /**
         * Private, so uses come only from acquireUse after its null check.
         */
        private ResourceUse(@org.jetbrains.annotations.NotNull ManagedResource<T> resource) {
            this.managed = resource;
            this.managed.useCount++;
        }

        @Override
        public void close() {
            // Reaching zero neither deallocates nor refreshes the access time. An expired value is
            // freed by the next deallocateIfExpired.
            this.managed.useCount--;
        }
    }

    /**
     * Creates a new builder for {@link ManagedResource}.
     *
     * @param <T> the resource type
     * @return a new builder
     */
    public static <T> ManagedResourceBuilder<T> builder() {
        return new ManagedResourceBuilder<>();
    }

    /**
     * Builder for creating {@link ManagedResource} instances.
     *
     * @param <T> the resource type
     */
    public static final class ManagedResourceBuilder<T> {
        private ValueHandler lifetimeManager;
        /**
         * Kept when setName is never called.
         */
        private String name = "unnamed";
        /**
         * One minute.
         */
        private long lifetimeMillis = 60000L;

        @Nullable
        private T initialResource;

        @Nullable
        private Allocator<T> allocator;

        @Nullable
        private Deallocator<T> deallocator;

        @Nullable
        private DeallocationCondition<T> deallocationCondition;

        ManagedResourceBuilder() {}

        public ManagedResourceBuilder<T> setLifetimeManager(ValueHandler lifetimeManager) {
            this.lifetimeManager = lifetimeManager;
            return this;
        }

        public ManagedResourceBuilder<T> setName(String name) {
            this.name = name;
            return this;
        }

        public ManagedResourceBuilder<T> setLifetimeMillis(long lifetimeMillis) {
            this.lifetimeMillis = lifetimeMillis;
            return this;
        }

        public ManagedResourceBuilder<T> setInitialResource(@Nullable T initial) {
            this.initialResource = initial;
            return this;
        }

        public ManagedResourceBuilder<T> setAllocator(Allocator<T> allocator) {
            this.allocator = allocator;
            return this;
        }

        public ManagedResourceBuilder<T> setDeallocator(Deallocator<T> deallocator) {
            this.deallocator = deallocator;
            return this;
        }

        public ManagedResourceBuilder<T> setDeallocationCondition(DeallocationCondition<T> deallocationCondition) {
            this.deallocationCondition = deallocationCondition;
            return this;
        }

        public ManagedResource<T> build() {
            // Required because create registers with the manager and every deallocation
            // unregisters from it.
            if (this.lifetimeManager == null) {
                throw new IllegalStateException("lifetimeManager is required");
            }

            return ManagedResource.create(
                this.lifetimeManager,
                this.name,
                this.initialResource,
                this.lifetimeMillis,
                this.allocator,
                this.deallocator,
                this.deallocationCondition
            );
        }
    }
}
