package net.selvotro.feather;

/**
 * One change to an observable list: an element added or removed at an index, or the list cleared
 * of its elements.
 */
public interface CollectionChange<E> {

    final class Added<E> implements CollectionChange<E> {
        private final E element;
        private final int index;

        public Added(E element, int index) {
            this.element = element;
            this.index = index;
        }

        public E getElement() {
            return this.element;
        }

        public int getIndex() {
            return this.index;
        }
    }

    final class Removed<E> implements CollectionChange<E> {
        private final E element;
        private final int index;

        public Removed(E element, int index) {
            this.element = element;
            this.index = index;
        }

        public E getElement() {
            return this.element;
        }

        public int getIndex() {
            return this.index;
        }
    }

    final class Cleared<E> implements CollectionChange<E> {
        private final Iterable<E> elements;

        public Cleared(Iterable<E> elements) {
            this.elements = elements;
        }

        /** The elements the list held before it was cleared. */
        public Iterable<E> getElements() {
            return this.elements;
        }
    }
}
