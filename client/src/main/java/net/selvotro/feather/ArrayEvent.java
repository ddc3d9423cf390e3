/*
 * Keeps an event's listeners as a priority-sorted list of handles. After every subscribe or
 * unsubscribe it builds a fresh array of the listeners and turns it into a single invoker, stored
 * in the inherited listener field. Subscribing returns a Handle2 whose close removes that handle
 * again. Both paths hold the same lock, so list edits and invoker rebuilds never interleave. When
 * DisableFlags.featherDisabled is set at construction, the invoker is always null.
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

/**
 * An event handler implemented by storing listeners in an array, updated when listeners are added
 * or removed.
 */
class ArrayEvent<T> extends Subscribable<T> {

  private final Class<? super T> type;
  private final Function<T[], T> invokerFactory;
  private final Lock lock = new ReentrantLock();
  private final List<Handle2<T>> handles = new ArrayList<>();
  private final PriorityComparator comparator = new PriorityComparator();

  @SuppressWarnings("unchecked")
  ArrayEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
    if (DisableFlags.featherDisabled) {
      this.invokerFactory = t -> null;
    } else {
      this.invokerFactory = invokerFactory;
    }
    this.type = type;

    // Builds the first invoker from an empty array of the event's runtime type, so a listener
    // value exists before anything subscribes.
    updateInvoker((T[]) Array.newInstance(type, 0));
  }

  void updateInvoker(T[] handlers) {
    listener = invokerFactory.apply(handlers);
  }

  @Override
  public VisitableCloseable subscribeWithPriority(int priority, T listener) {
    Objects.requireNonNull(listener, "Tried to register a null listener!");

    this.lock.lock();

    try {
      Handle2<T> handle = new Handle2<>(this, priority, listener);

      this.handles.add(handle);
      // List.sort is stable and lower priority values come first, so equal priorities keep
      // subscription order. For example, priorities 5, -1, 5 run as -1, then both 5s in the order
      // they were added.
      this.handles.sort(this.comparator);

      this.updateInvoker(toArray(this.handles, this.type));

      return handle;
    } finally {
      this.lock.unlock();
    }
  }

  void unregister(Handle2<T> handle) {
    this.lock.lock();

    try {
      this.handles.remove(handle);
      // Closing a handle a second time removes nothing but still rebuilds the same invoker.
      this.updateInvoker(toArray(this.handles, this.type));
    } finally {
      this.lock.unlock();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] toArray(List<Handle2<T>> handles, Class<? super T> type) {
    // Array.newInstance gives the array the event's real component type rather than Object, which
    // the unchecked cast to T[] relies on. A new array is made on every rebuild.
    T[] result = (T[]) Array.newInstance(type, handles.size());

    for (int ind = 0; ind < handles.size(); ind++) {
      result[ind] = handles.get(ind).listener;
    }

    return result;
  }

  static class Handle2<T> implements VisitableCloseable {

    public final ArrayEvent<T> parent;
    public final int priority;
    public final T listener;

    public Handle2(
        ArrayEvent<T> parentArrayEvent,
        int priority,
        T listener
    ) {
      this.parent = parentArrayEvent;
      this.priority = priority;
      this.listener = listener;
    }

    @Override
    public void close() {
      this.parent.unregister(this);
    }
  }

  static class PriorityComparator implements Comparator {

    public int comparePriority(Handle2<?> o1, Handle2<?> o2) {
      return Long.compare(o1.priority, o2.priority);
    }

    @Override
    public int compare(Object o, Object o1) {
      return this.comparePriority((Handle2<?>) o, (Handle2<?>) o1);
    }

  }
}
