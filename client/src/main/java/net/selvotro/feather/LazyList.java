/*
 * Caches elements made by createElement so repeated reads of an index return the same object,
 * until reset() discards them all.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyList<T> {

    protected final List<T> cache = new ArrayList<>();

    protected abstract T createElement();

    public T get(final int index) {
        if (index < this.cache.size()) {
            return this.cache.get(index);
        }

        // The new element is appended at index cache.size(), so asking for indexes 0, 1, 2 in
        // order gives each index its own element.
        final T element = this.createElement();
        this.cache.add(element);
        return element;
    }

    public void reset() {
        this.cache.clear();
    }
}
