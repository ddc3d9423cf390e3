/*
 * A base for sources that broadcast collection changes on a PublishSubject, so subscribers only
 * receive events emitted after they subscribe. Subclasses call the protected emit methods, which
 * pass the subject to the current SubjectPublisher. observeAdded, observeRemoved and
 * observeCleared filter the same stream by change type.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

public abstract class ThemeEventSource<E> {

    private final Subject<CollectionChange<E>> subject = PublishSubject.create();

    /**
     * Volatile, so an emitter swapped in by setEmitter on one thread is used by emits on another.
     */
    protected volatile SubjectPublisher emitter = SubjectPublisher.INSTANCE;

    public Observable<CollectionChange<E>> getEvents() {
        return subject;
    }

    public Observable<CollectionChange.Added<E>> observeAdded() {
        return subject.ofType(CollectionChange.Added.class).map(e -> (CollectionChange.Added<E>) e);
    }

    public Observable<CollectionChange.Removed<E>> observeRemoved() {
        return subject.ofType(CollectionChange.Removed.class).map(e -> (CollectionChange.Removed<E>) e);
    }

    public Observable<CollectionChange.Cleared<E>> observeCleared() {
        return subject.ofType(CollectionChange.Cleared.class).map(e -> (CollectionChange.Cleared<E>) e);
    }

    public void setEmitter(SubjectPublisher emitter) {
        this.emitter = emitter;
    }

    protected final void emitElement(E element, int size) {
        emitter.publishAdded(subject, element, size);
    }

    /**
     * Publishes a Removed change carrying the element and its index.
     */
    protected final void emitElementAt(E element, int index) {
        emitter.publishRemoved(subject, element, index);
    }

    /**
     * Publishes a Cleared change carrying the given elements.
     */
    protected final void emitAll(Iterable<E> elements) {
        emitter.publishCleared(subject, elements);
    }
}
