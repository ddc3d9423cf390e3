/*
 * A List that keeps its elements in a backing list and announces each change as an indexed event.
 * Mutating methods edit the backing list and report the change through emitElement, emitElementAt
 * or emitAll, inherited from ThemeEventSource; reads delegate straight to the backing list.
 * Callers listen through the subscribe helpers, and mapView uses them to keep a converted copy in
 * step. The two iterator classes report removals, and for the list iterator additions, through
 * callbacks bound to those emit methods, so changes made while iterating are announced too.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChildList<E> extends ThemeEventSource<E> implements List<E> {
  private final List<E> backingList;

  public ChildList() {
    this(new ArrayList<>());
  }

  public ChildList(List<E> backingList) {
    this.backingList = backingList;
  }

  /**
   * Builds a new ChildList holding conversion applied to each current element, then mirrors later
   * changes by position: adds are converted and inserted at the same index, removals drop the same
   * index, and a clear empties the copy. The copy stays aligned only while it changes solely
   * through these subscriptions. The three subscriptions are handed to container when one is
   * given.
   */
  public <B> ChildList<B> mapView(Function<E, B> conversion, @Nullable DisposableContainer container) {
    List<B> newBacking = new ArrayList<>();
    for (E element : this.backingList) {
      newBacking.add(conversion.apply(element));
    }
    ChildList<B> proxy = new ChildList<>(newBacking);

    // Insertion by index works because events carry the position the element now occupies: adding
    // x at 1 to [a,b] sends (x,1), and the copy inserts conversion(x) at 1.
    Disposable addDisposable = this.subscribeIndexedAdds((value, position) -> proxy.add(position.intValue(), conversion.apply(value)));
    Disposable removeDisposable = this.subscribeIndexedRemovals((value, position) -> proxy.remove(position.intValue()));
    Disposable clearDisposable = this.subscribeClears(cleared -> proxy.clear());

    if (container != null) {
      container.add(addDisposable);
      container.add(removeDisposable);
      container.add(clearDisposable);
    }

    return proxy;
  }

  public Disposable subscribeIndexedAdds(BiConsumer<E, Integer> callback) {
    return this.observeAdded().subscribe(event -> callback.accept(event.getElement(), event.getIndex()));
  }

  public Disposable subscribeAdds(Consumer<E> callback) {
    return this.observeAdded().subscribe(event -> callback.accept(event.getElement()));
  }

  public Disposable subscribeIndexedRemovals(BiConsumer<E, Integer> callback) {
    return this.observeRemoved().subscribe(event -> callback.accept(event.getElement(), event.getIndex()));
  }

  public Disposable subscribeRemovals(Consumer<E> callback) {
    return this.observeRemoved().subscribe(event -> callback.accept(event.getElement()));
  }

  public Disposable subscribeClears(Consumer<Iterable<E>> callback) {
    return this.observeCleared().subscribe(event -> callback.accept(event.getElements()));
  }

  @Override
  public int size() {
    return this.backingList.size();
  }

  @Override
  public boolean isEmpty() {
    return this.backingList.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return this.backingList.contains(o);
  }

  @NotNull
  @Override
  public Iterator<E> iterator() {
    // Removal through this iterator goes to emitElementAt with the element and the index it had,
    // matching remove(int).
    return new ObservableIterator<>(this.backingList, this::emitElementAt);
  }

  @NotNull
  @Override
  public Object[] toArray() {
    return this.backingList.toArray();
  }

  @NotNull
  @Override
  public <T> T[] toArray(@NotNull T[] array) {
    return this.backingList.toArray(array);
  }

  @Override
  public boolean add(E e) {
    // The size is read before the add, so the emitted index is where the new element ends up: with
    // 3 elements it is 3.
    int index = this.backingList.size();
    this.backingList.add(e);
    this.emitElement(e, index);
    return true;
  }

  @Override
  public boolean remove(Object o) {
    // indexOf finds the first equal element, so only that one occurrence is removed and reported.
    int index = this.backingList.indexOf(o);
    if (index >= 0) {
      this.backingList.remove(index);
      E element = (E) o;
      this.emitElementAt(element, index);
      return true;
    }
    return false;
  }

  @Override
  public boolean containsAll(@NotNull Collection<?> c) {
    return this.backingList.containsAll(c);
  }

  @Override
  public boolean addAll(@NotNull Collection<? extends E> c) {
    for (E element : c) {
      this.add(element);
    }
    // Returns true exactly when c had elements, since each add always succeeds; each element
    // raises its own add event.
    return !c.isEmpty();
  }

  @Override
  public boolean addAll(int index, @NotNull Collection<? extends E> c) {
    int i = index;
    for (E element : c) {
      // The target index advances with each insert, which keeps c's order: inserting [x,y] at 1 in
      // [a,b] gives [a,x,y,b] with events (x,1) then (y,2).
      this.add(i++, element);
    }
    return !c.isEmpty();
  }

  @Override
  public boolean removeAll(@NotNull Collection<?> c) {
    boolean modified = false;
    for (Object element : c) {
      if (this.remove(element)) {
        modified = true;
      }
    }
    return modified;
  }

  @Override
  public boolean retainAll(@NotNull Collection<?> c) {
    boolean modified = false;
    // Goes through this list's own iterator so each dropped element is reported with the index it
    // had at the moment of removal.
    Iterator<E> it = this.iterator();
    while (it.hasNext()) {
      if (!c.contains(it.next())) {
        it.remove();
        modified = true;
      }
    }
    return modified;
  }

  @Override
  public void clear() {
    if (this.backingList.isEmpty()) {
      return;
    }
    // An empty list returns early and raises no event; otherwise emitAll runs before the clear,
    // while the elements are still present.
    this.emitAll(this.backingList);
    this.backingList.clear();
  }

  @Override
  public E get(int index) {
    return this.backingList.get(index);
  }

  @Override
  public E set(int index, E element) {
    E oldElement = this.backingList.set(index, element);
    // A removal event for the replaced value is sent only when that value is non-null; an add
    // event for the new value at the same index always follows.
    if (oldElement != null) {
      this.emitElementAt(oldElement, index);
    }
    this.emitElement(element, index);
    return oldElement;
  }

  @Override
  public void add(int index, E element) {
    this.backingList.add(index, element);
    this.emitElement(element, index);
  }

  @Override
  public E remove(int index) {
    E removed = this.backingList.remove(index);
    this.emitElementAt(removed, index);
    return removed;
  }

  @Override
  public int indexOf(Object o) {
    return this.backingList.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return this.backingList.lastIndexOf(o);
  }

  @NotNull
  @Override
  public ListIterator<E> listIterator() {
    return new ObservableListIterator<>(this.backingList, 0, this::emitElement, this::emitElementAt);
  }

  @NotNull
  @Override
  public ListIterator<E> listIterator(int index) {
    return new ObservableListIterator<>(this.backingList, index, this::emitElement, this::emitElementAt);
  }

  @NotNull
  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    // The result wraps the backing list's subList view, so its changes land in this list's
    // storage, but they raise events only on the returned ChildList.
    return new ChildList<>(this.backingList.subList(fromIndex, toIndex));
  }

  @NotNull
  public Observable<List<E>> observeSubList(int fromIndex, int toIndex) {
    // Emits a copy of the range on subscription, then the live range after every event, with
    // toIndex clamped to the current size: for a range 0 to 10 on 4 elements it yields subList(0,
    // 4).
    return this.getEvents()
      .map(change -> this.backingList.subList(fromIndex, Math.min(toIndex, this.backingList.size())))
      .startWith(Observable.fromCallable(() -> new ArrayList<>(this.backingList.subList(fromIndex, Math.min(toIndex, this.backingList.size())))));
  }

  /**
   * Walks the list by index and reports each remove() through onRemove with the removed element
   * and its former position.
   */
  static class ObservableIterator<E> implements Iterator<E> {
    private final List<E> list;
    private final BiConsumer<E, Integer> onRemove;
    private int cursor = 0;
    private int lastReturned = -1;
    private E lastElement;

    ObservableIterator(List<E> list, BiConsumer<E, Integer> onRemove) {
      this.list = list;
      this.onRemove = onRemove;
    }

    @Override
    public boolean hasNext() {
      return this.cursor < this.list.size();
    }

    @Override
    public E next() {
      this.lastReturned = this.cursor;
      this.lastElement = this.list.get(this.cursor++);
      return this.lastElement;
    }

    @Override
    public void remove() {
      if (this.lastReturned < 0) {
        throw new IllegalStateException();
      }
      this.list.remove(this.lastReturned);
      this.onRemove.accept(this.lastElement, this.lastReturned);
      // The cursor steps back onto the removed slot: in [a,b,c], after next() returns b the cursor
      // is 2; removing b sends (b,1) and sets the cursor to 1, so next() returns c.
      this.cursor = this.lastReturned;
      this.lastReturned = -1;
      this.lastElement = null;
    }
  }

  /**
   * Bidirectional iterator over the list starting at a given index; remove, set and add each
   * report through onRemove and onAdd with the affected index.
   */
  static class ObservableListIterator<E> implements ListIterator<E> {
    private final List<E> list;
    private final BiConsumer<E, Integer> onAdd;
    private final BiConsumer<E, Integer> onRemove;
    private int cursor;
    private int lastReturned = -1;
    private E lastElement;

    ObservableListIterator(List<E> list, int index, BiConsumer<E, Integer> onAdd, BiConsumer<E, Integer> onRemove) {
      this.list = list;
      this.cursor = index;
      this.onAdd = onAdd;
      this.onRemove = onRemove;
    }

    @Override
    public boolean hasNext() {
      return this.cursor < this.list.size();
    }

    @Override
    public E next() {
      this.lastReturned = this.cursor;
      this.lastElement = this.list.get(this.cursor++);
      return this.lastElement;
    }

    @Override
    public boolean hasPrevious() {
      return this.cursor > 0;
    }

    @Override
    public E previous() {
      // After previous(), lastReturned equals the cursor, which the cursor adjustment in remove()
      // depends on.
      this.lastReturned = --this.cursor;
      this.lastElement = this.list.get(this.cursor);
      return this.lastElement;
    }

    @Override
    public int nextIndex() {
      return this.cursor;
    }

    @Override
    public int previousIndex() {
      return this.cursor - 1;
    }

    @Override
    public void remove() {
      if (this.lastReturned < 0) {
        throw new IllegalStateException();
      }
      this.list.remove(this.lastReturned);
      this.onRemove.accept(this.lastElement, this.lastReturned);
      // Only a removal behind the cursor moves it: after next() the removed slot is cursor−1, so
      // the cursor drops by one; after previous() it equals the cursor and stays put.
      if (this.lastReturned < this.cursor) {
        this.cursor--;
      }
      this.lastReturned = -1;
      this.lastElement = null;
    }

    @Override
    public void set(E e) {
      if (this.lastReturned < 0) {
        throw new IllegalStateException();
      }
      // A replacement is reported as a removal of the old value and an add of the new one at the
      // same index; lastReturned is kept so set can be called again.
      this.list.set(this.lastReturned, e);
      this.onRemove.accept(this.lastElement, this.lastReturned);
      this.onAdd.accept(e, this.lastReturned);
      this.lastElement = e;
    }

    @Override
    public void add(E e) {
      // Inserts at the cursor and moves past the new element, so next() is unaffected; resetting
      // lastReturned makes a following remove() or set() throw.
      this.list.add(this.cursor, e);
      this.onAdd.accept(e, this.cursor);
      this.cursor++;
      this.lastReturned = -1;
    }
  }
}
