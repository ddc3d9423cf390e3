/*
 * Represents one immutable style rule: a selector, its setters, its child rules and an optional
 * origin, with the setter and child lists copied at construction. Three views derived from that
 * fixed data are computed on first request and cached in fields: plain values keyed by id, the
 * observable setters, and the selector's class-name key. Static factory methods start a
 * PropertyBuilder from a type, a class name, a name, the default descriptor or a given selector,
 * and attachTo registers a node on a ConfigElement.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable style node: a selector with its setters and child nodes.
 */
public class StyleNode {
    private final TypeDescriptor selector;
    private final List<Provider2<?>> setters;
    private final List<StyleNode> children;
    private final @Nullable StyleOrigin origin;

    /**
     * Filled on the first getPlainValues call and kept from then on, which holds because the
     * setters never change after construction.
     */
    @Nullable
    private Int2ObjectMap<Optional<?>> valueCache;
    @Nullable
    private List<ObservableStyleSetter<?>> collectionSetterCache;
    @Nullable
    private String keyCache;

    // Distinct instance so it can be told apart by identity from a computed key
    private static final String NO_KEY = new String("<no key>");

    StyleNode(
            TypeDescriptor selector,
            List<Provider2<?>> setters,
            List<StyleNode> children,
            @Nullable StyleOrigin origin
    ) {
        this.selector = selector;
        // List.copyOf makes unmodifiable copies, so later changes to the caller's lists do not
        // reach this node and the caches stay valid; it also throws on null elements.
        this.setters = List.copyOf(setters);
        this.children = List.copyOf(children);
        this.origin = origin;
    }

    public Collection<Provider2<?>> getSetters() {
        return this.setters;
    }

    public Collection<StyleNode> getChildren() {
        return this.children;
    }

    /**
     * Gets where this node came from, or null if unknown.
     */
    @Nullable
    public StyleOrigin getOrigin() {
        return this.origin;
    }

    Int2ObjectMap<Optional<?>> getPlainValues() {
        Int2ObjectMap<Optional<?>> entries = this.valueCache;
        if (entries == null) {
            // Sized for every setter, even though only ValueSetter entries are added.
            entries = new Int2ObjectArrayMap<>(this.setters.size());
            for (Provider2<?> setter : this.setters) {
                if (setter instanceof ValueSetter<?> plain) {
                    // Keyed by provide().getId(); when two setters share an id, the later one
                    // replaces the earlier.
                    entries.put(plain.provide().getId(), plain.getValue());
                }
            }
            this.valueCache = entries;
        }
        return entries;
    }

    List<ObservableStyleSetter<?>> getCollectionSetters() {
        var list = this.collectionSetterCache;
        if (list == null) {
            List<ObservableStyleSetter<?>> found = new ArrayList<>();
            for (Provider2<?> setter : this.setters) {
                if (setter instanceof ObservableStyleSetter) {
                    found.add((ObservableStyleSetter<?>) setter);
                }
            }
            // An empty result becomes the shared Collections.emptyList and any other becomes an
            // unmodifiable copy; either way it is cached, so the scan runs only once.
            list = found.isEmpty() ? Collections.emptyList() : List.copyOf(found);
            this.collectionSetterCache = list;
        }
        return list;
    }

    @Nullable
    public String getKey() {
        var key = this.keyCache;
        if (key == null) {
            String computed = SelectorIndex.extractClassName(this.selector);
            // A null result is cached as NO_KEY, so a selector without a class name is not
            // examined again on every call; the check below turns it back into null.
            key = computed == null ? NO_KEY : computed;
            this.keyCache = key;
        }
        return key == NO_KEY ? null : key;
    }

    public StyleNode attachTo(ConfigElement element) {
        // Returns this so that registration can be chained directly after building.
        element.addStyle(this);
        return this;
    }

    public static PropertyBuilder forType(Class<?> type) {
        return new PropertyBuilder(TypeDescriptor.of(type));
    }

    /**
     * Builder for a selector that matches elements carrying the given class name.
     */
    public static PropertyBuilder forClassName(String className) {
        return new PropertyBuilder(new ClassNameSelector(TypeDescriptor.getDefault(), className));
    }

    /**
     * Builder for a selector that matches elements with the given name.
     */
    public static PropertyBuilder forName(String name) {
        return new PropertyBuilder(new NamedSelector(TypeDescriptor.getDefault(), name));
    }

    public static PropertyBuilder builder() {
        return new PropertyBuilder(TypeDescriptor.getDefault());
    }

    public static PropertyBuilder forSelector(TypeDescriptor selector) {
        return new PropertyBuilder(selector);
    }

    public TypeDescriptor getSelector() {
        return this.selector;
    }
}
