/*
 * Two caching wrappers: timedCache reloads one value from a Callable once more than timeout
 * milliseconds have passed since the last successful load, and memoize keeps each function result
 * per argument in a ConcurrentHashMap.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class Memoizers {
    public static <T> ResultCallable<T> timedCache(@NotNull Callable<T> callable, long timeout) {
        return new ResultCallable<T>() {

            private long lastRefreshMillis = 0;
            private T cachedValue = null;

            @Override
            public T call() {
                long now = System.currentTimeMillis();

                // The refresh time starts at 0, so the first call loads; with timeout 1000 and a
                // load at 5000, a call at 6000 returns the cached value and one at 6001 reloads.
                if (now - lastRefreshMillis > timeout) {
                    try {
                        cachedValue = callable.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    lastRefreshMillis = now;
                }
                return cachedValue;
            }
        };
    }

    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        return new Function<T, R>() {
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T object) {
                // computeIfAbsent stores nothing when the function returns null, so such results
                // are recomputed each time.
                return cache.computeIfAbsent(object, function);
            }
        };
    }
}
