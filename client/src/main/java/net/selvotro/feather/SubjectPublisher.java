/*
 * Wraps collection changes as CollectionChange Added, Removed or Cleared values and pushes each
 * one into the caller's RxJava Subject through onNext. INSTANCE is the shared object, and the
 * protected constructor allows subclasses.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.subjects.Subject;

public class SubjectPublisher {

  public static final SubjectPublisher INSTANCE = new SubjectPublisher();

  protected SubjectPublisher() {
  }

  public <E> void publishAdded(Subject<CollectionChange<E>> subject, E element, int size) {
    subject.onNext(new CollectionChange.Added<>(element, size));
  }

  public <E> void publishRemoved(Subject<CollectionChange<E>> subject, E element, int index) {
    subject.onNext(new CollectionChange.Removed<>(element, index));
  }

  public <E> void publishCleared(Subject<CollectionChange<E>> subject, Iterable<E> elements) {
    subject.onNext(new CollectionChange.Cleared<>(elements));
  }

}
