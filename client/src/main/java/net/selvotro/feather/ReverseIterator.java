/*
 * Iterates a RingQueue back to front by counting an index up from zero, checked against the
 * queue's live size.
 */
package net.selvotro.feather;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ReverseIterator implements Iterator {
    private int index;
    final RingQueue queue;

    ReverseIterator(final RingQueue queue) {
        this.queue = queue;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.queue.size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Index 0 maps to the newest element, so a size of 3 reads get(2), then get(1), then
        // get(0).
        return this.queue.getFromEnd(this.index++);
    }
}
