package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * Compound identity for a registered property.
 * Holds multi-owner metadata, inheritance rules, and validation logic.
 * Registered per-owner via {@link PropertyRegistry}.
 *
 * @param <T> the property's value type
 */
public class PropertyKey<T> {

    /**
     * Shared by all keys, so ids are unique per process and follow construction order.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private final int id;
    private final String name;
    private final Class<?> ownerType;
    private final boolean inherits;
    private final Predicate<T> validator;

    private final Map<Class<?>, StyledPropertyMetadata<T>> metadataByOwner = new ConcurrentHashMap<>();
    private final Map<Class<?>, StyledPropertyMetadata<T>> resolvedCache = new ConcurrentHashMap<>();

    private volatile boolean handlerRegistered;

    /**
     * Global revision counter - incremented whenever any owner metadata changes.
     */
    private static volatile int revision;

    private volatile boolean sealed;

    /**
     * The declaring owner's metadata is stored before the key is handed to the registry.
     */
    PropertyKey(String name, Class<?> ownerType, StyledPropertyMetadata<T> metadata, boolean inherits, Predicate<T> validate) {
        this.id = idCounter.getAndIncrement();
        this.name = name;
        this.ownerType = ownerType;
        this.inherits = inherits;
        this.validator = validate;
        this.metadataByOwner.put(ownerType, metadata);

        PropertyRegistry.getInstance().register(this, ownerType);
    }


    /**
     * Marks this key as sealed.
     *
     * @return this key, for chaining
     */
    public PropertyKey<T> seal() {
        this.sealed = true;
        return this;
    }

    /**
     * Whether this key has been sealed.
     */
    public boolean isSealed() {
        return sealed;
    }

    /**
     * Current global revision. Cache this and compare to detect metadata changes.
     */
    public static int getRevision() {
        return revision;
    }

    /**
     * Returns the resolved metadata for a specific class, walking the superclass hierarchy.
     */
    public StyledPropertyMetadata<T> resolve(Class<?> type) {
        // Fast path without the computeIfAbsent call. Any owner change clears the cache.
        StyledPropertyMetadata<T> metadata = resolvedCache.get(type);
        if (metadata != null) return metadata;

        return resolvedCache.computeIfAbsent(type, this::computeResolved);
    }

    /**
     * A type with no registered owner in its superclass chain, such as an interface or an
     * unrelated class, gets the declaring owner's metadata.
     */
    private StyledPropertyMetadata<T> computeResolved(Class<?> type) {
        // Walk the superclass chain from most-derived to most-general
        List<StyledPropertyMetadata<T>> chain = new ArrayList<>();
        // chain[0] holds the most-derived owner's metadata and the last element the most general
        // one.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            StyledPropertyMetadata<T> meta = metadataByOwner.get(current);
            if (meta != null) chain.add(meta);
        }

        if (chain.isEmpty()) {
            return metadataByOwner.get(ownerType); // fallback to declaring owner
        }

        // Merge general-first so more-derived class overrides
        StyledPropertyMetadata<T> result = chain.get(chain.size() - 1);
        // For C extends B extends A with metadata on A and C, chain is [C, A] and the result is
        // A.merge(C).
        for (int i = chain.size() - 2; i >= 0; i--) {
            result = result.merge(chain.get(i));
        }

        return result;
    }

    /**
     * Registers a new owner with its own metadata.
     * The owner must be a subclass of the declaring owner or a registered owner of this key.
     * The most-derived owner that applies to a class wins (overrides).
     *
     * @param type     the owner class
     * @param metadata the metadata for this owner
     */
    public void addOwner(Class<?> type, StyledPropertyMetadata<T> metadata) {
        PropertyRegistry registry = PropertyRegistry.getInstance();
        // Rejects types that are neither subtypes of the declaring owner nor registered owners of
        // this key in the registry.
        boolean canOverride = !this.ownerType.isAssignableFrom(type) && !registry.isOwner(this, type);
        if (canOverride) {
            Assertions.fail("{} is not a subclass of {} and is not a registered owner of {}", type.getSimpleName(), this.ownerType.getSimpleName(), this.name);
            // A rejected type leaves the metadata, the cache and the revision unchanged.
            return;
        }

        // Replaces any earlier metadata for this owner as a whole.
        metadataByOwner.put(type, metadata);
        // Any cached type may resolve through this owner now, so every resolution is dropped.
        resolvedCache.clear(); // invalidate cached resolutions
        // The revision is shared by all keys, so a change to any key moves it.
        revision++; // bump the global revision
    }

    /**
     * Registers the given owner with metadata that only carries a default value.
     */
    public void setDefault(Class<?> type, T defaultValue) {
        // Replaces the owner's whole metadata, so other settings previously given to this owner
        // are dropped.
        addOwner(type, StyledPropertyMetadata.<T>builder().withDefault(defaultValue).build());
    }

    /**
     * Registers a handler that is called for owners of the given type.
     */
    public <TOwner extends Element2> void onOwnerHandler(Class<TOwner> ownerType, BiConsumer<TOwner, Optional<T>> handler) {
        PropertyHandlers.register(this, ownerType, handler);
        // Never cleared once set.
        handlerRegistered = true;
    }

    public boolean hasHandlers() {
        return handlerRegistered;
    }

    /**
     * Registers this property to a new owner type with metadata.
     *
     * @param newOwner the owner type to add
     * @param metadata metadata specific to this owner
     * @return this PropertyKey instance for chaining
     */
    public PropertyKey<T> withOwner(Class<?> newOwner, StyledPropertyMetadata<T> metadata) {
        // Unlike addOwner, this adds the owner to the registry without the subtype check.
        PropertyRegistry.getInstance().addOwner(this, newOwner);
        metadataByOwner.put(newOwner, metadata);
        resolvedCache.clear();
        revision++;
        return this;
    }

    // === Getters ===

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Class<?> getOwnerType() {
        return ownerType;
    }

    public boolean isInherited() {
        return inherits;
    }

    public Predicate<T> getValidator() {
        return validator;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Class<?>, StyledPropertyMetadata<T>> getMetadataByOwner() { return metadataByOwner; }

    /**
     * Returns the live cache map. addOwner and withOwner clear it.
     */
    public Map<Class<?>, StyledPropertyMetadata<T>> getResolvedCache() { return resolvedCache; }

}
