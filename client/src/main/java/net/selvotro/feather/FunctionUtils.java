/*
 * Static helpers for calling functions, combining hashes and memoizing. None keeps state between
 * calls except the memoizing wrappers, each of which owns a private ConcurrentHashMap that is
 * never cleared.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class FunctionUtils {
    public static <T> T getFromSupplier(Supplier<T> supplier) {
        return supplier.get();
    }
    public static <T> T applyConsumer(T object, Consumer<T> consumer) {
        consumer.accept(object);
        return object;
    }
    /**
     * Returns null while the future is running, after cancellation, or after normal completion.
     * Otherwise get cannot block because isDone was true, and the method returns the cause
     * unwrapped from ExecutionException, or the InterruptedException itself.
     */
    @Nullable
    public static <T> Throwable getFutureError(Future<T> future) {
        if (!future.isDone()) {
            return null;
        }
        if (future.isCancelled()) {
            return null;
        }
        try {
            future.get();
            return null;
        } catch (InterruptedException e) {
            return e;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }
    /**
     * Unlike the varargs helpers there is no seed of 17 here: combineHash(1, 2) is 1*31+2 = 33.
     */
    public static int combineHash(int hash1, int hash2) {
        return hash1 * 31 + hash2;
    }
    /**
     * Seeds with 17 and folds each value in as hash*31+h, with silent int overflow. For (1, 2)
     * this gives (17*31+1)*31+2 = 16370, and an empty array gives 17. hashInts gives the same
     * results.
     */
    public static int hashIntArray(int... hashes) {
        int hash = 17;
        for (int h : hashes) {
            hash = hash * 31 + h;
        }
        return hash;
    }
    /**
     * Boolean.hashCode adds 1231 for true and 1237 for false, so a single true hashes to
     * 17*31+1231 = 1758.
     */
    public static int hashBooleans(boolean... values) {
        int hash = 17;
        for (boolean value : values) {
            hash = hash * 31 + Boolean.hashCode(value);
        }
        return hash;
    }
    public static int hashInts(int... values) {
        int hash = 17;
        for (int value : values) {
            hash = hash * 31 + Integer.hashCode(value);
        }
        return hash;
    }
    public static int hashFloats(float... values) {
        int hash = 17;
        for (float value : values) {
            hash = hash * 31 + Float.hashCode(value);
        }
        return hash;
    }
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        return new Function<T, R>() {
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T object) {
                // computeIfAbsent runs function at most once per key, even under concurrent calls.
                // A null key throws NullPointerException, and a null result is not cached, so it
                // is recomputed on the next call.
                return cache.computeIfAbsent(object, function);
            }

            @Override
            public String toString() {
                return "memoize/1[function=" + function + ", size=" + cache.size() + "]";
            }
        };
    }
    public static <T, U, R> BiFunction<T, U, R> memoizeBiFunction(BiFunction<T, U, R> biFunction) {
        return new BiFunction<T, U, R>() {
            private final Map<Pair<T, U>, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T object, U object2) {
                // Both arguments go into one fastutil Pair used as the cache key, so the Pair's
                // equals and hashCode decide which calls share a result.
                return cache.computeIfAbsent(Pair.of(object, object2),
                        pair -> biFunction.apply(pair.first(), pair.second()));
            }

            @Override
            public String toString() {
                return "memoize/2[function=" + biFunction + ", size=" + cache.size() + "]";
            }
        };
    }
}
