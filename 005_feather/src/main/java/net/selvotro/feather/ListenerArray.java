/*
 * Keeps a priority-ordered list of handlers and, after every change, rebuilds a single combined
 * handler from a fresh array snapshot through the supplied factory. Registration and removal both
 * run under one lock. Each registration returns a Registration whose close removes that handler
 * again. The combined value is stored in the inherited array field.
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

class ListenerArray<T> extends HookRegistry<T> {
    private final Class<? super T> elementType;
    private final Function<T[], T> arrayFactory;

    private final Lock lock = new ReentrantLock();
    private final List<Registration<T>> listeners = new ArrayList<>();
    private final PriorityComparator priorityComparator = new PriorityComparator();

    ListenerArray(Class<? super T> elementType, Function<T[], T> arrayFactory) {
        this.elementType = elementType;
        this.arrayFactory = arrayFactory;
        // The combined handler is built from an empty array, so it exists before anything
        // registers.
        this.rebuild((T[]) Array.newInstance(elementType, 0));
    }

    void rebuild(T[] array) {
        this.array = this.arrayFactory.apply(array);
    }

    @Override
    public Unregisterable registerWithPriority(int priority, T handler) {
        Objects.requireNonNull(handler, "Tried to register a null listener!");
        this.lock.lock();
        try {
            Registration<T> registration = new Registration<>(this, priority, handler);
            this.listeners.add(registration);
            // Sorting is ascending by priority, and List.sort is stable. So priorities 5, -1 and 5
            // registered in that order dispatch as -1, then the first 5, then the second 5.
            this.listeners.sort(this.priorityComparator);
            this.rebuild(toTypedArray(this.listeners, this.elementType));
            return registration;
        } finally {
            this.lock.unlock();
        }
    }

    void unregister(Registration<T> registration) {
        this.lock.lock();
        try {
            // Registration does not override equals, so removal is by identity; closing the same
            // registration twice finds nothing the second time and just rebuilds the same array.
            this.listeners.remove(registration);
            this.rebuild(toTypedArray(this.listeners, this.elementType));
        } finally {
            this.lock.unlock();
        }
    }

    private static <T> T[] toTypedArray(List<Registration<T>> listeners, Class<? super T> eventType) {
        // The array is created with the runtime element type, so the factory receives a real T[]
        // rather than an Object[].
        final Object[] array = (Object[]) Array.newInstance(eventType, listeners.size());
        for (int i = 0; i < listeners.size(); i++) {
            array[i] = listeners.get(i).handler;
        }
        @SuppressWarnings("unchecked") final T[] result = (T[]) array;
        return result;
    }

    static class Registration<T> implements Unregisterable {
        public final ListenerArray<T> owner;
        public final int priority;
        public final T handler;

        public Registration(ListenerArray<T> owner, int priority, T handler) {
            this.owner = owner;
            this.priority = priority;
            this.handler = handler;
        }

        @Override
        public void close() {
            this.owner.unregister(this);
        }
    }

    static class PriorityComparator implements Comparator<Registration<?>> {
        @Override
        public int compare(Registration<?> o1, Registration<?> o2) {
            return Long.compare(o1.priority, o2.priority);
        }
    }
}
