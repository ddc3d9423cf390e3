/*
 * Wraps another TypeDescriptor with a name check: resolve returns NEVER unless the element's name
 * equals this name, otherwise it defers to the wrapped descriptor, and toString, size and combine
 * each build on the wrapped one.
 */
package net.selvotro.feather;

import java.util.Objects;

public class NamedSelector extends TypeDescriptor {
    private final TypeDescriptor inner;
    private final String name;

    public NamedSelector(TypeDescriptor previous, String name) {
        this.inner = previous;
        this.name = name;
    }

    @Override
    public ActivationResult resolve(ConfigElement element) {
        // Objects.equals treats two nulls as equal, so a null name matches an element whose
        // getName() is null.
        if (!Objects.equals(this.name, element.getName())) {
            return ActivationResult.NEVER;
        }
        return this.inner.resolve(element);
    }

    @Override
    public String toString() {
        return inner.toString() + "#" + name;
    }

    @Override
    public int size() {
        // Each name adds one million, e.g. an inner size of 2 gives 1_000_002.
        return inner.size() + 1_000_000;
    }

    @Override
    public TypeDescriptor combine(TypeDescriptor parent) {
        var resolvedInner = inner.combine(parent);
        // An unchanged inner returns this rather than a new selector.
        if (resolvedInner == inner) {
            return this;
        }
        return new NamedSelector(resolvedInner, name);
    }


    public TypeDescriptor getInner() {
        return inner;
    }

    public String getName() {
        return name;
    }
}
