/*
 * Keeps an event's listeners sorted by priority. After every change it passes the sorted listener
 * array to the combiner and stores the result in the inherited value, so callers invoke one
 * combined listener. Registering returns a Registration whose close() removes it again. Both paths
 * run under a single lock and rebuild before they return.
 */
package net.selvotro.feather;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

@SuppressWarnings("unchecked")
class ListenerRegistry<T> extends EventHook<T> {
    private final Class<? super T> type;
    private final Function<T[], T> combiner;
    private final Lock lock = new ReentrantLock();
    private final List<Registration<T>> listeners = new ArrayList<>();
    private final PriorityComparator comparator = new PriorityComparator();

    ListenerRegistry(Class<? super T> type, Function<T[], T> combiner) {
        this.type = type;
        this.combiner = combiner;

        // Combining an empty array here means value is already set before any listener registers.
        // Array.newInstance gives the combiner a real array of the listener type rather than an
        // Object[].
        T[] emptyArray = (T[]) Array.newInstance(this.type, 0);
        this.rebuild(emptyArray);
    }

    void rebuild(T[] sortedListeners) {
        this.value = this.combiner.apply(sortedListeners);
    }

    @Override
    public DisposableResource registerWithPriority(int priority, T listener) {
        Objects.requireNonNull(listener, "Tried to register a null listener!");

        this.lock.lock();
        try {
            Registration<T> registration = new Registration<>(this, priority, listener);
            this.listeners.add(registration);
            // List.sort is stable, so listeners with equal priority keep their registration order.
            // Lower numbers come first.
            this.listeners.sort(this.comparator);

            T[] listeners = toArray(this.listeners, this.type);
            this.rebuild(listeners);

            return registration;
        } finally {
            this.lock.unlock();
        }
    }

    void unregister(Registration<T> registration) {
        this.lock.lock();
        try {
            // remove relies on equals, which Registration does not override, so only this exact
            // object is removed. Closing twice removes nothing the second time but still rebuilds.
            this.listeners.remove(registration);

            T[] listeners = toArray(this.listeners, this.type);
            this.rebuild(listeners);
        } finally {
            this.lock.unlock();
        }
    }

    private static <T> T[] toArray(List<Registration<T>> listeners, Class<? super T> type) {
        Object[] array = (Object[]) Array.newInstance(type, listeners.size());
        for (int i = 0; i < listeners.size(); i++) {
            array[i] = listeners.get(i).listener;
        }

        return (T[]) array;
    }

    static class Registration<T> implements DisposableResource {
        public final ListenerRegistry<T> registry;
        public final int priority;
        public final T listener;

        public Registration(ListenerRegistry<T> registry, int priority, T listener) {
            this.registry = registry;
            this.priority = priority;
            this.listener = listener;
        }

        @Override
        public void close() {
            registry.unregister(this);
        }
    }

    static class PriorityComparator implements Comparator<Registration<?>> {
        @Override
        public int compare(Registration<?> o1, Registration<?> o2) {
            // Long.compare on the widened ints orders them ascending without the overflow that
            // subtracting them could hit.
            return Long.compare(o1.priority, o2.priority);
        }
    }
}
