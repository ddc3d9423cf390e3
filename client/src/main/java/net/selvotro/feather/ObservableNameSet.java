/*
 * Keeps an insertion-ordered set of names and reports changes. Every add or remove that changes
 * the set ticks each registered Tickable. An add also passes the new name to a single optional
 * Consumer, and onStart from ProgressListener2 adds a name the same way. Listeners are kept in an
 * insertion-ordered reference set and are ticked from a cached array that is rebuilt only after
 * the listener set changes.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ObservableNameSet implements ProgressListener2 {
    private static final int INITIAL_CAPACITY = 64;
    private final Set<String> names = new LinkedHashSet<>();
    @Nullable
    private ReferenceLinkedOpenHashSet<Tickable> listeners;
    /**
     * A cached array of the listeners; null means it has to be rebuilt from listeners at the next
     * notification.
     */
    private Tickable @Nullable [] snapshot;
    private int capacity = INITIAL_CAPACITY;
    @Nullable
    private Consumer<String> listener;
    /**
     * Shared by all instances, and incremented on every removeListener call, whether or not a
     * listener was actually removed.
     */
    public static long modCount;

    public void addName(String name) {
        // Adding a name that is already present changes nothing and notifies nobody.
        if (this.names.add(name)) {
            this.notifyListeners();
            if (this.listener != null)
                this.listener.accept(name);
        }
    }

    void setListener(@Nullable Consumer<String> listener) {
        this.listener = listener;
    }

    @Override
    public void removeName(String name) {
        if (this.names.remove(name)) {
            this.notifyListeners();
        }
    }

    public boolean containsName(String name) {
        return this.names.contains(name);
    }

    public Set<String> getNames() {
        return Collections.unmodifiableSet(this.names);
    }

    @Override
    public void onStart(String name) {
        this.addName(name);
    }

    void addListener(Tickable listener) {
        if (this.listeners == null) {
            this.listeners = new ReferenceLinkedOpenHashSet<>(4);
        } else if (this.listeners.size() >= this.capacity) {
            this.capacity = Math.max(INITIAL_CAPACITY, this.listeners.size() * 2);
            var grown = new ReferenceLinkedOpenHashSet<Tickable>(this.capacity);
            grown.addAll(this.listeners);
            this.listeners = grown;
        }
        // The snapshot is dropped only when the listener was not already present.
        if (this.listeners.add(listener))
            this.snapshot = null;
    }

    void removeListener(Tickable listener) {
        modCount++;
        if (this.listeners != null && this.listeners.remove(listener))
            this.snapshot = null;
    }

    void clearListeners() {
        if (this.listeners != null) {
            this.listeners = null;
            this.snapshot = null;
            // Capacity goes back to 64, so growth starts over with the next set.
            this.capacity = INITIAL_CAPACITY;
        }
    }

    public int listenerCount() {
        return this.listeners == null ? 0 : this.listeners.size();
    }

    private void notifyListeners() {
        if (this.listeners == null || this.listeners.isEmpty())
            return;

        var current = this.snapshot;
        if (current == null) {
            // Because listeners are ticked from an array copy, a listener that adds or removes
            // listeners during tick does not disturb this loop; those changes take effect at the
            // next notification.
            current = this.listeners.toArray(new Tickable[0]);
            this.snapshot = current;
        }
        for (var listener : current) {
            listener.tick();
        }
    }
}
