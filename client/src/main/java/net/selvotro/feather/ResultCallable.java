/*
 * Callable variant whose call() declares no checked exceptions, so callers need no try/catch.
 */
package net.selvotro.feather;

import java.util.concurrent.Callable;

public interface ResultCallable<T> extends Callable<T> {
    @Override
    T call();
}
