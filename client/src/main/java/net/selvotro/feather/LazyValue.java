/*
 * A commons-lang3 LazyInitializer that calls the supplier on the first `get` and hands back the
 * stored result afterwards. `get` rethrows the checked ConcurrentException as a RuntimeException,
 * so callers need no checked-exception handling.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

public class LazyValue<T> extends LazyInitializer<T> {

    public static <T> LazyValue<T> of(Supplier<T> supplier) {
        return new LazyValue<>(supplier);
    }

    private final Supplier<T> supplier;

    private LazyValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T initialize() {
        return this.supplier.get();
    }

    @Override
    public T get() {
        try {
            return super.get();
        } catch (ConcurrentException e) {
            throw new RuntimeException(e);
        }
    }

}
