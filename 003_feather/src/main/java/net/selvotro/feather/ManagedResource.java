package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a value that is deallocated once lifetimeNanos pass without use, unless a ResourceUsage is
 * open or the policy refuses. It is registered with the owner only while the value is non-null.
 */
public class ManagedResource<T> implements AutoCloseable {
    protected final ResourceManager owner;
    private final String name;
    private T resource;
    private final long createdNanos;
    private final long lifetimeNanos;
    private long lastUsedNanos;
    int usageCount = 0;
    private final @Nullable Allocator<T> allocator;
    private final @Nullable Deallocator<T> deallocator;
    private final @Nullable DeallocationPolicy<T> deallocationPolicy;

    protected ManagedResource(final ResourceManager owner, final @NotNull String name, final @Nullable T resource,
            final long lifetimeMs, final @Nullable Allocator<T> allocator, final @Nullable Deallocator<T> deallocator,
            final @Nullable DeallocationPolicy<T> policy) {
        this.owner = owner;
        this.name = name;
        this.resource = resource;
        this.createdNanos = TimeUtil.getTimeNanos();
        // Converts milliseconds to nanoseconds: 5_000 ms gives 5_000_000_000 ns.
        this.lifetimeNanos = lifetimeMs * 1_000_000;
        this.allocator = allocator;
        this.deallocator = deallocator;
        this.deallocationPolicy = policy;
        this.lastUsedNanos = TimeUtil.getTimeNanos();

        // Registers only when the initial resource is non-null.
        register();
    }

    @Override
    public void close() {
        deallocate2();
    }

    /**
     * Creates an instance of a {@link ManagedResource}.
     *
     * @param owner       the owner of the {@link ManagedResource}
     * @param name        The name of the resource for debugging purposes
     * @param resource    The initial resource, or {@code null}
     * @param lifetime    The lifetime for the resource in milliseconds
     * @param allocator   The allocator of the resource. Can be {@code null} if {@link #allocateIfNeeded(Allocator)}
     *                    is manually called
     * @param deallocator The deallocator of the resource, or {@code null}
     * @param policy      The deallocation policy of the resource. It is used to control if the resource can
     *                    be displaced from memory after its lifetime has expired.
     */
    public static <T> ManagedResource<T> create(final @NotNull ResourceManager owner, final @NotNull String name,
            final @Nullable T resource, final long lifetime, final @Nullable Allocator<T> allocator,
            final @Nullable Deallocator<T> deallocator, final @Nullable DeallocationPolicy<T> policy) {
        return new ManagedResource<>(owner, name, resource, lifetime, allocator, deallocator, policy);
    }

    /**
     * Creates an instance of a {@link ManagedResource} with a resource attached.
     *
     * @param owner    the owner of the {@link ManagedResource}
     * @param name     The name of the resource for debugging purposes
     * @param resource The resource to cache
     * @param lifetime The lifetime for the resource in milliseconds
     */
    public static <T> ManagedResource<T> create(final @NotNull ResourceManager owner, final @NotNull String name,
            final @NotNull T resource, final long lifetime) {
        return create(owner, name, resource, lifetime, null, null, null);
    }

    /**
     * Returns the resource, or null if the resource is not allocated.
     * If the resource is allocated, the last used time will be updated.
     *
     * @return The resource, or null if the resource is not allocated
     */
    @Nullable
    public T get() {
        if (resource != null) {
            lastUsedNanos = TimeUtil.getTimeNanos();
        }

        return resource;
    }

    /**
     * Returns the resource, or null if the resource is not allocated.
     * If the resource is allocated, the last used time will not be updated.
     *
     * @return The resource, or null if the resource is not allocated
     */
    @Nullable
    public T peek() {
        return resource;
    }

    @NotNull
    public T getNonNull() {
        if (resource == null) {
            throw new IllegalStateException("Resource is null");
        }

        lastUsedNanos = TimeUtil.getTimeNanos();

        return resource;
    }

    @NotNull
    public T getOrAllocate() {
        return allocateIfNeeded(allocator);
    }

    /**
     * Allocates the resource if it is null, and updates the last used time.
     */
    @NotNull
    public T allocateIfNeeded(final @Nullable Allocator<T> allocator) {
        if (resource == null) {
            if (allocator == null) {
                throw new IllegalStateException("Allocator is not set and resource is null");
            }

            // Uses the allocator argument, not the field. getOrAllocate passes the field.
            resource = allocator.allocate();

            // Needed because deallocation unregisters the resource, and an unregistered resource
            // would never be expired again.
            register();

            if (Feather.isDebugEnabled()) {
                FeatherLogger.info("ManagedResource", "Automatically allocating resource: " + name);
            }
        }

        lastUsedNanos = TimeUtil.getTimeNanos();

        return resource;
    }

    /**
     * Sets the resource to the given value, deallocating the previous one, and updates the last used time.
     *
     * @param resource The resource to set
     */
    public void set(final T resource) {
        if (resource == null) {
            throw new IllegalArgumentException("Resource cannot be null");
        }

        if (this.resource != null && deallocator != null) {
            deallocator.deallocate(this.resource);
        }

        this.resource = resource;

        register();

        if (Feather.isDebugEnabled()) {
            FeatherLogger.info("ManagedResource", "Updating resource: " + name);
        }

        lastUsedNanos = TimeUtil.getTimeNanos();
    }

    public void release() {
        deallocate2();
    }

    public boolean isAllocated() {
        return resource != null;
    }

    public boolean isNull() {
        return resource == null;
    }

    public void touch() {
        lastUsedNanos = TimeUtil.getTimeNanos();
    }

    /**
     * Shifts lastUsedNanos so that getRemainingNanos returns nanos. With a 10 s lifetime and 2 s
     * wanted, lastUsedNanos becomes now minus 8 s.
     */
    public void setRemainingNanos(final long nanos) {
        lastUsedNanos = TimeUtil.getTimeNanos() + nanos - lifetimeNanos;
    }

    public void setRemainingMillis(final long millis) {
        lastUsedNanos = TimeUtil.getTimeNanos() + millis * 1_000_000L - lifetimeNanos;
    }

    public double getLastUsedMillis() {
        return (double) lastUsedNanos / 1_000_000.0;
    }

    public long getLastUsedNanos() {
        return lastUsedNanos;
    }

    /**
     * Negative once the lifetime has passed without use.
     */
    public double getRemainingMillis() {
        return (double) (lifetimeNanos - (TimeUtil.getTimeNanos() - lastUsedNanos)) /
                1_000_000.0;
    }

    public long getRemainingNanos() {
        return lifetimeNanos - (TimeUtil.getTimeNanos() - lastUsedNanos);
    }

    public double getCreatedMillis() {
        return (double) createdNanos / 1_000_000.0;
    }

    public long getCreatedNanos() {
        return createdNanos;
    }

    /**
     * Use in try-with-resources. While any usage is open, the resource neither expires nor
     * deallocates.
     */
    public ResourceUsage<T> use() {
        if (resource == null) {
            throw new IllegalStateException("Resource is null");
        }

        return new ResourceUsage<>(this);
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void deallocate2() {
        // Refuses while a ResourceUsage is open. The value then stays allocated and registered.
        if (usageCount > 0) {
            // The resource is still in use.
            Assert.assertThat(false, "ManagedResource", "Deallocating resource while it is still in use: {}", name);
            return;
        }

        if (this.deallocator != null && resource != null) {
            this.deallocator.deallocate(resource);
        }

        if (Feather.isDebugEnabled() && resource != null) {
            FeatherLogger.debug("ManagedResource", "Deallocating resource: " + name);
        }

        // Cleared only after the deallocator runs, so the deallocator still receives the value.
        resource = null;

        // Runs even when the value was already null.
        unregister();
    }

    public void tryExpire(final long now) {
        // Every condition must hold. The policy is consulted last, and only for an idle, allocated
        // value.
        final var expired = usageCount <= 0 && resource != null && now - lastUsedNanos >= lifetimeNanos
                && (deallocationPolicy == null || deallocationPolicy.shouldDeallocate(this));

        if (expired) {
            deallocate2();
        }
    }

    protected void register() {
        if (resource != null) {
            this.owner.register(this);
        }
    }

    protected void unregister() {
        this.owner.unregister(this);
    }

    public String getName() {
        return name;
    }

    @FunctionalInterface
    public interface DeallocationPolicy<T> {
        boolean shouldDeallocate(@NotNull ManagedResource<T> resource);
    }

    @FunctionalInterface
    public interface Allocator<T> {
        @NotNull
        T allocate();
    }

    @FunctionalInterface
    public interface Deallocator<T> {
        void deallocate(@NotNull T resource);
    }

    /**
     * Each instance must be closed exactly once. A second close lowers usageCount below the number
     * of open usages.
     */
    public static final class ResourceUsage<T> implements AutoCloseable {
        private final ManagedResource<T> managed;

        ResourceUsage(final @NotNull ManagedResource<T> managed) {
            this.managed = managed;
            this.managed.usageCount++;
        }

        @Override
        public void close() {
            managed.usageCount--;
        }
    }
}
