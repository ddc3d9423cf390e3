/*
 * List-backed stack whose top is the last element. It adds top replacement, removal by equality
 * and indexed reads counted from the bottom.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class TrimmableStack<T> {
    private final List<T> items = new ArrayList<>();

    public void push(T entry) {
        this.items.add(entry);
    }

    /**
     * On an empty stack the entry becomes the only element and null is returned; otherwise the old
     * top is returned.
     */
    public @Nullable T replaceTop(T entry) {
        if (this.items.isEmpty()) {
            this.items.add(entry);
            return null;
        }

        return this.items.set(this.items.size() - 1, entry);
    }

    public @Nullable T trimTo(int keep) {
        // Removes at most one element per call: with size 5, trimTo(2) pops one item and leaves 4,
        // so reaching the limit takes repeated calls.
        if (this.items.size() <= keep) {
            return null;
        }

        return this.items.remove(this.items.size() - 1);
    }

    public boolean remove(T entry) {
        return this.items.remove(entry);
    }

    public @Nullable T peek() {
        return this.items.isEmpty() ? null : this.items.get(this.items.size() - 1);
    }

    public int size() {
        return this.items.size();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public T get(int index) {
        return this.items.get(index);
    }
}
