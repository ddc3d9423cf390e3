/*
 * Reuses objects by position rather than by identity. Items sit in a list in creation order, and a
 * counter marks how many are handed out. acquire returns the item at the counter, creating one
 * through the factory when the list runs out, and release only lowers the counter. Items are
 * therefore reclaimed in stack order, and reset makes the whole list available again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Hands back reusable items from a list of items.
 * Callers are expected to release the acquired reference when no longer used.
 *
 */
public class ObjectPool<T> {
    private final static FeatherAssert log = Assertions.forName("Pool");

    private final List<T> items = new ArrayList<>();
    private final Supplier<T> factory;
    private int allocatedCount = 0;

    public ObjectPool(Supplier<T> factory) {
        this.factory = factory;
    }

    /**
     * With two items stored and a count of 1, this returns the second item; with a count of 2, a
     * third item is created and stored.
     */
    public T acquire() {
        T allocation;
        if (allocatedCount >= items.size()) {
            allocation = factory.get();
            items.add(allocation);
        } else {
            allocation = items.get(allocatedCount);
        }
        allocatedCount++;
        return allocation;
    }

    /**
     * Takes no item and frees the most recently acquired slot, so freeing an earlier item while a
     * later one is still in use lets the next acquire hand out the later one again.
     */
    public void release() {
        if (allocatedCount <= 0) {
            log.warn("free() called but counter is already 0");
        } else {
            allocatedCount--;
        }
    }

    public void reset() {
        allocatedCount = 0;
        ensureEmpty();
    }

    public void ensureEmpty() {
        if (allocatedCount == 0) {
            return;
        }

        log.error("ensureEmpty() failed: {} items still allocated", allocatedCount);
    }


    public int getAllocatedCount() {
        return allocatedCount;
    }

    public void forEachItem(Consumer<T> action) {
        for (T item : items) {
            action.accept(item);
        }
    }

    /**
     * Drops every created item, so later acquires build new ones through the factory.
     */
    public void clearAll() {
        items.clear();
        allocatedCount = 0;
    }
}
