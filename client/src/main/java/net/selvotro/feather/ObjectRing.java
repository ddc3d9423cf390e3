/*
 * Fixed-size ring of reusable Resettable objects, all created up front by the factory: current
 * returns the active slot and advance moves on to the next one, resetting it once slots begin to
 * be reused. close closes each non-null slot.
 */
package net.selvotro.feather;

import java.util.function.IntFunction;
import java.util.function.Supplier;

public final class ObjectRing<T extends Resettable> implements AutoCloseable {
    private final T[] items;
    private int index;
    /**
     * Number of advance calls so far, used to tell when the ring has wrapped onto used slots.
     */
    private long count;

    public ObjectRing(Supplier<T> factory, IntFunction<T[]> arrayGenerator) {
        this(factory, arrayGenerator, 2);
    }

    /**
     * A size of 0 makes advance throw ArithmeticException from the modulo and makes current throw
     * an index exception.
     */
    public ObjectRing(Supplier<T> factory, IntFunction<T[]> arrayGenerator, int size) {
        this.items = arrayGenerator.apply(size);

        for(int i = 0; i < size; ++i) {
            this.items[i] = factory.get();
        }

    }

    public T current() {
        return this.items[this.index];
    }

    public void advance() {
        // With size 2, the first advance moves to slot 1 with count 0, so no reset happens; the
        // second returns to slot 0 with count 1 and resets it.
        this.index = (this.index + 1) % this.items.length;
        // once every slot has been used, a reused slot is reset before it becomes current
        if (this.count + 1 >= (long)this.items.length) {
            this.items[this.index].reset();
        }

        ++this.count;
    }

    @Override
    public void close() {
        for (T p : this.items) {
            if (p != null) {
                p.close();
            }
        }

    }
}
