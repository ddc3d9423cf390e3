/*
 * Narrows Callable.call to declare no checked exception, so callers need no try.
 */
package net.selvotro.feather;

import java.util.concurrent.Callable;

public interface TimedCallable<T> extends Callable<T> {
    @Override
    T call();
}
