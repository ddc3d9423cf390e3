/*
 * Keeps a global registry of handlers, each reacting to one property on elements of a given owner
 * type, and runs them for an element. register appends a Binding and drops the per-class cache.
 * dispatchAll and dispatch fetch the OwnerBindings for the element's runtime class, building it on
 * first use. They then call each matching handler with the element and its current optional
 * property value.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class PropertyHandlers {

    static final List<Binding> handlers = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, OwnerBindings> cacheByType = new ConcurrentHashMap<>();

    private PropertyHandlers() {}

    static <TOwner extends Element2, T> void register(
            PropertyKey<T> property,
            Class<TOwner> ownerType,
            BiConsumer<TOwner, Optional<T>> handler
    ) {
        handlers.add(new Binding(property, ownerType, handler));
        // Clearing the cache makes the next lookup for every class rebuild from the list, so the
        // new binding is seen. Without this, classes that were already cached would miss it.
        cacheByType.clear();
    }

    public static void dispatchAll(Element2 owner) {
        for (Binding b : forType(owner.getClass()).applicable) {
            b.invoke(owner);
        }
    }

    public static void dispatch(PropertyKey<?> property, Element2 owner) {
        // Runs only the bindings whose property id matches; a class with no handler for that
        // property returns at once.
        Binding[] arr = forType(owner.getClass()).byProperty.get(property.getId());
        if (arr == null) {
            return;
        }
        for (Binding b : arr) {
            b.invoke(owner);
        }
    }

    private static OwnerBindings forType(Class<?> ownerClass) {
        return cacheByType.computeIfAbsent(ownerClass, OwnerBindings::new);
    }

    static final class OwnerBindings {
        final Binding[] applicable;
        final Int2ObjectMap<Binding[]> byProperty = new Int2ObjectOpenHashMap<>();

        /**
         * A binding applies when its owner type is the class itself or one of its supertypes.
         * Matches keep registration order, both in applicable and within each property group.
         */
        OwnerBindings(Class<?> ownerClass) {
            List<Binding> match = new ArrayList<>();
            Int2ObjectMap<List<Binding>> group = new Int2ObjectOpenHashMap<>();
            for (Binding b : handlers) {
                if (b.ownerType.isAssignableFrom(ownerClass)) {
                    match.add(b);
                    group.computeIfAbsent(b.property.getId(), id -> new ArrayList<>()).add(b);
                }
            }
            this.applicable = match.toArray(new Binding[0]);
            for (Int2ObjectMap.Entry<List<Binding>> e : group.int2ObjectEntrySet()) {
                byProperty.put(e.getIntKey(), e.getValue().toArray(new Binding[0]));
            }
        }
    }

    static final class Binding {

        final PropertyKey<?> property;
        final Class<?> ownerType;
        private final BiConsumer<Object, Optional<?>> handler;

        @SuppressWarnings("unchecked")
        <TOwner extends Element2, T> Binding(
                PropertyKey<T> property,
                Class<TOwner> ownerType,
                BiConsumer<TOwner, Optional<T>> handler
        ) {
            this.property = property;
            this.ownerType = ownerType;
            this.handler = (BiConsumer<Object, Optional<?>>) (BiConsumer<?, ?>) handler;
        }

        void invoke(Element2 owner) {
            handler.accept(owner, owner.getOptional(property));
        }
    }
}
