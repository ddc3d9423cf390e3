/*
 * Process-wide registry that maps a property id to its property key and to the set of classes that
 * own it. The instance is created lazily with double-checked locking on a volatile field. Both
 * maps are concurrent, so registration and lookup can run from several threads.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class PropertyRegistry {

    private static volatile PropertyRegistry instance;

    private final ConcurrentHashMap<Integer, Set<Class<?>>> ownersById = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Integer, PropertyKey<?>> propertiesById = new ConcurrentHashMap<>();

    private PropertyRegistry() {
    }

    public static PropertyRegistry getInstance() {
        PropertyRegistry result = instance;
        if (result == null) {
            synchronized (PropertyRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new PropertyRegistry();
                }
            }
        }
        return result;
    }

    void register(PropertyKey<?> property, Class<?> ownerType) {
        ownersById.computeIfAbsent(property.getId(), k -> ConcurrentHashMap.newKeySet())
                .add(ownerType);
        // Owners accumulate under an id, but putIfAbsent keeps the first key registered there, so
        // a later key with the same id is not stored.
        propertiesById.putIfAbsent(property.getId(), property);
    }

    @Nullable
    public PropertyKey<?> get(int id) {
        return propertiesById.get(id);
    }

    /**
     * Get all registered properties.
     *
     * @return a view of all registered properties
     */
    public Collection<PropertyKey<?>> getAll() {
        // A live view of the map's values, not a snapshot.
        return propertiesById.values();
    }

    /**
     * Records only the owner; get and getAll see the key only after register has run for it.
     */
    void addOwner(PropertyKey<?> property, Class<?> newOwner) {
        ownersById.computeIfAbsent(property.getId(), k -> ConcurrentHashMap.newKeySet())
                .add(newOwner);
    }

    boolean isOwner(PropertyKey<?> property, Class<?> type) {
        Set<Class<?>> owners = ownersById.get(property.getId());
        // An id that was never registered has no owner set, so the result is false.
        return owners != null && owners.contains(type);
    }
}
