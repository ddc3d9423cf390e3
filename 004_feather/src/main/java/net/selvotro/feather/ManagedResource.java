/*
 * Holds one nullable value with an idle timeout, an optional allocator and deallocator, and an
 * optional policy that can veto expiry. The owning ResourceManager is told of each transition:
 * notifyManagerRegister runs when the value becomes non-null, and notifyManagerRemoval runs after
 * dispose. The manager's periodic cleanup calls expireIfIdle with the current time. Leases from
 * borrow count active users and block dispose while any lease is open, and all timing uses
 * Platform2.nanos.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManagedResource<T> implements AutoCloseable {

    private static final NamedPreconditions resourceLog = Assertions.assertThat("ManagedResource");
    private static final Logger logger = DevLog.getLogger("ManagedResource");

    protected final ResourceManager manager;
    private String name;
    private T resource;

    private final long createdTime;
    /**
     * Example: the builder default of 60 000 ms becomes 60 000 000 000 ns. A negative timeout
     * stays negative, so the idle test is met at the first check.
     */
    private final long timeoutNanos;
    /**
     * Refreshed by get, getResource, allocate, setResource and markUsed; getResourceOrNull leaves
     * it unchanged.
     */
    private long lastUsedTime;

    /**
     * Changed only by Lease: borrow adds one and Lease.close takes one away.
     */
    int useCount = 0;

    @Nullable
    private final Allocator<T> allocator;
    @Nullable
    private final Deallocator<T> deallocator;
    @Nullable
    private final DeallocationPolicy<T> deallocationPolicy;

    protected ManagedResource(ResourceManager manager, @NotNull String name, @Nullable T resource, long timeoutMs, @Nullable Allocator<T> allocator,
                              @Nullable Deallocator<T> deallocator, @Nullable DeallocationPolicy<T> deallocationPolicy) {
        this.manager = manager;
        this.name = name;
        this.resource = resource;
        this.createdTime = Platform2.nanos();
        // Clamp so the conversion to nanoseconds cannot overflow
        this.timeoutNanos = (timeoutMs > Long.MAX_VALUE / 1_000_000L) ? Long.MAX_VALUE : (timeoutMs * 1_000_000L);
        this.allocator = allocator;
        this.deallocator = deallocator;
        this.deallocationPolicy = deallocationPolicy;
        this.lastUsedTime = Platform2.nanos();
    }

    @Override
    public void close() {
        this.dispose();
    }

    public static <T> ManagedResource<T> createAndRegister(@NotNull ResourceManager manager, @NotNull String name, @Nullable T resource,
                                                           long timeoutMs, @Nullable Allocator<T> allocator, @Nullable Deallocator<T> deallocator,
                                                           @Nullable DeallocationPolicy<T> deallocationPolicy) {
        ManagedResource<T> mr = new ManagedResource<>(manager, name, resource, timeoutMs, allocator, deallocator, deallocationPolicy);
        mr.notifyManagerRegister();
        return mr;
    }

    public static <T> ManagedResource<T> create(@NotNull ResourceManager manager, @NotNull String name, @NotNull T resource, long timeoutMs) {
        return createAndRegister(manager, name, resource, timeoutMs, null, null, null);
    }

    @Nullable
    public T get() {
        // A null value leaves the idle clock unchanged.
        if (this.resource != null) this.lastUsedTime = Platform2.nanos();
        return this.resource;
    }

    @Nullable
    public T getResourceOrNull() {
        return this.resource;
    }

    @NotNull
    public T getResource() {
        if (this.resource == null) throw new IllegalStateException("Resource is null");
        this.lastUsedTime = Platform2.nanos();
        return this.resource;
    }

    @NotNull
    public T getOrAllocate() {
        return this.allocate(this.allocator);
    }

    @NotNull
    public T allocate(@Nullable Allocator<T> allocator) {
        if (this.resource == null) {
            if (allocator == null) throw new IllegalStateException("Allocator is not set and resource is null");
            this.resource = allocator.allocate();
            this.notifyManagerRegister();
            if (FeatherFlags.isDebugMode()) {
                DevLog.DevConsoleLog.logMessage("ManagedResource", "Automatically allocating resource: " + this.name);
            }

        }

        // This line is reached whether or not a new value was made, so every call counts as a use.
        this.lastUsedTime = Platform2.nanos();
        return this.resource;
    }

    public void setResource(T resource) {
        if (resource == null) throw new IllegalArgumentException("Resource cannot be null");

        Object oldResource = this.resource;
        this.resource = resource;

        // If registration throws, the previous value is put back and nothing is deallocated, which
        // leaves the object as it was.
        try {
            this.notifyManagerRegister();
        } catch (Exception e) {
            this.resource = (T) oldResource;
            throw e;
        }

        // The old value goes to the deallocator only when it was non-null and is a different
        // reference. If the deallocator fails, the failure is logged and the new value stays in
        // place.
        if (oldResource != null && oldResource != resource && this.deallocator != null) {
            try {
                this.deallocator.deallocate((T) oldResource);
            } catch (Exception e) {
                logger.error("Failed to deallocate old resource '{}': {}", this.name, e.getMessage());
            }

        }

        if (FeatherFlags.isDebugMode()) {
            logger.info("Updating resource: " + this.name);
        }

        this.lastUsedTime = Platform2.nanos();
    }

    public void release() {
        this.dispose();
    }

    public boolean isAllocated() {
        return this.resource != null;
    }

    public boolean isEmpty() {
        return this.resource == null;
    }

    public void markUsed() {
        this.lastUsedTime = Platform2.nanos();
    }

    public void extendTimeout(long extraNanos) {
        // Sets lastUsedTime so the remaining time becomes exactly extraNanos. With a 60 s timeout
        // and 5 s extra, getRemainingTime returns 5 s just afterwards, not 65 s, so this call can
        // also shorten the wait.
        this.lastUsedTime = Platform2.nanos() + extraNanos - this.timeoutNanos;
    }

    public void extendTimeoutMillis(long extraMs) {
        this.lastUsedTime = Platform2.nanos() + (extraMs * 1_000_000L) - this.timeoutNanos;
    }

    public double getLastUsedSeconds() {
        return this.lastUsedTime / 1_000_000D;
    }

    public long getLastUsedTime() {
        return this.lastUsedTime;
    }

    public double getRemainingSeconds() {
        long now = Platform2.nanos();
        long elapsed = now - this.lastUsedTime;
        long remaining = this.timeoutNanos - elapsed;
        return remaining / 1_000_000D;
    }

    public long getRemainingTime() {
        long now = Platform2.nanos();
        long elapsed = now - this.lastUsedTime;
        // Nanoseconds until the idle test would pass; the value goes negative once the resource
        // has been idle longer than the timeout.
        return this.timeoutNanos - elapsed;
    }

    public double getCreatedSeconds() {
        return this.createdTime / 1_000_000D;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public Lease<T> borrow() {
        if (this.resource == null) throw new IllegalStateException("Resource is null");
        // Only a non-null value can be borrowed, and dispose is blocked until the Lease is closed.
        return new Lease<>(this);
    }

    public int getUseCount() {
        return this.useCount;
    }


    public void dispose() {
        // With a lease open, this reports through resourceLog and then returns, unless that call
        // throws, leaving the value, the deallocator and the manager untouched.
        if (useCount > 0) {
            resourceLog.checkArgument(false, "deallocating resource while it is still in use: {}", this.name);
            return;
        }

        if (deallocator != null && resource != null) {
            deallocator.deallocate(resource);
        }

        if (FeatherFlags.isDebugMode() && resource != null) {
            logger.debug("Deallocating resource: " + name);
        }

        // The value is cleared and removal is scheduled even when the value was already null, so a
        // second dispose simply queues the removal again.
        this.resource = null;
        this.notifyManagerRemoval();
    }

    public void expireIfIdle(long now) {
        // All four conditions must hold: no open lease, a value present, idle for at least the
        // timeout, and a policy that is absent or agrees. The policy is asked only when the first
        // three hold. Example: with a 60 s timeout, a last use 61 s ago and no leases, the
        // resource is disposed.
        boolean shouldDeallocate = this.useCount <= 0 && this.resource != null
                && now - this.lastUsedTime >= this.timeoutNanos
                && (this.deallocationPolicy == null || this.deallocationPolicy.shouldDeallocate(this));

        if (shouldDeallocate) {
            this.dispose();
        }
    }

    /**
     * Null values are not registered; LockedResource overrides this method to use the manager's
     * locked set.
     */
    protected void notifyManagerRegister() {
        if (this.resource != null) {
            this.manager.register(this);
        }
    }

    protected void notifyManagerRemoval() {
        this.manager.scheduleRemoval(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @FunctionalInterface
    public interface DeallocationPolicy<T> {
        boolean shouldDeallocate(@NotNull ManagedResource<T> resource);
    }

    /**
     * Holds one use of its owner from construction until close; use it in try-with-resources so
     * that dispose is not blocked afterwards.
     */
    public static final class Lease<T> implements AutoCloseable {

        private final ManagedResource<T> owner;

        Lease(@NotNull ManagedResource<T> owner) {
            this.owner = owner;
            this.owner.useCount++;
        }

        @Override
        public void close() {
            this.owner.useCount--;
        }
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static final class Builder<T> {

        private ResourceManager manager;
        private String name = "unnamed";
        /**
         * These defaults apply when a setter is not called. A null initial value builds an
         * unregistered resource that waits for getOrAllocate or setResource.
         */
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

        public ManagedResource<T> build() {
            if (this.manager == null) throw new IllegalStateException("lifetimeManager is required");
            return ManagedResource.createAndRegister(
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
