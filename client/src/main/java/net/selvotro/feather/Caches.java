/*
 * Builds caching wrappers around functions: cacheFor reuses a Callable's result for a set number
 * of milliseconds, and memoize stores each result by argument with no expiry.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class Caches {

    public static <T> TimedCallable<T> cacheFor(@NotNull final Callable<T> callable, final long durationMillis) {
        return new TimedCallable<>() {
            private T cachedValue = null;
            private long lastLoadTime = 0;

            @Override
            public T call() {
                long currentTime = System.currentTimeMillis();
                // lastLoadTime starts at 0, so the first call loads. A failed load rethrows
                // wrapped and keeps the old value and time, so the next call retries.
                if (currentTime - lastLoadTime > durationMillis) {
                    try {
                        cachedValue = callable.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    lastLoadTime = currentTime;
                }
                return cachedValue;
            }
        };
    }

    public static <T, R> Function<T, R> memoize(final Function<T, R> function) {
        return new Function<>() {
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T t) {
                // computeIfAbsent stores nothing for null results, so those arguments recompute
                // each time.
                return cache.computeIfAbsent(t, function);
            }
        };
    }
}
