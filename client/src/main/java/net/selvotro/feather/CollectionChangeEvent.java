package net.selvotro.feather;

import lombok.Value;

/**
 * Represents a change in a collection.
 *
 * @param <E> The type of elements in the collection
 */
public interface CollectionChangeEvent<E> {

  /**
   * Represents an element being added to a collection.
   *
   * @param <E> The type of the added element
   */
  @Value
  class Added<E> implements CollectionChangeEvent<E> {

    /** The element that was added. */
    E element;
    /** The index where the element was added. */
    int index;
  }

  /**
   * Represents an element being removed from a collection.
   *
   * @param <E> The type of the removed element
   */
  @Value
  class Removed<E> implements CollectionChangeEvent<E> {

    /** The element that was removed. */
    E element;
    /** The index from which the element was removed. */
    int index;
  }

  /**
   * Represents a collection being cleared.
   *
   * @param <E> The type of elements in the collection
   */
  @Value
  class Cleared<E> implements CollectionChangeEvent<E> {

    /** The collection of elements that were cleared. */
    Iterable<E> elements;
  }
}
