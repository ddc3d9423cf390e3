/*
 * Recycles objects made by a supplier using a counter rather than tracking individual items.
 * acquire hands out items in list order and creates a new one only when every stored item is
 * counted as taken. release only decrements the counter, so callers must pair it with acquires and
 * cannot return a specific item. reset marks every item free at once but keeps them, while
 * clearAll drops them so the factory runs again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Pool<T> {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("Pool");

    private final List<T> items = new ArrayList<>();
    private final Supplier<T> factory;
    private int inUseCount = 0;

    public Pool(final Supplier<T> factory) {
        this.factory = factory;
    }

    public T acquire() {
        final T item;

        // Example: two acquires on an empty pool create A and B, giving a count of 2. One release
        // lowers the count to 1, and the next acquire returns B again.
        if (this.inUseCount >= this.items.size()) {
            item = this.factory.get();
            this.items.add(item);
        } else {
            item = this.items.get(this.inUseCount);
        }

        this.inUseCount++;
        return item;
    }

    public void release() {
        if (this.inUseCount <= 0) {
            LOGGER.throwIllegalState("free() called but counter is already 0");
        }
        this.inUseCount--;
    }

    public void reset() {
        this.inUseCount = 0;
        this.ensureEmpty();
    }

    /**
     * Reports through LOGGER when some acquire has no matching release.
     */
    public void ensureEmpty() {
        if (this.inUseCount != 0) {
            LOGGER.throwIllegalState("ensureEmpty() failed: {} items still allocated", this.inUseCount);
        }
    }

    public int getInUseCount() {
        return this.inUseCount;
    }

    /**
     * Visits every item ever created and still kept, including free ones.
     */
    public void forEachItem(final Consumer<T> consumer) {
        for (final T item : this.items) {
            consumer.accept(item);
        }
    }

    public void clearAll() {
        this.items.clear();
        this.inUseCount = 0;
    }
}
