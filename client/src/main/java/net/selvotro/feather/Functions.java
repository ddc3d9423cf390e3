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

/**
 * Functional and hashing helpers.
 */
public class Functions {
    /**
     * Invokes the supplier and returns the value.
     *
     * @param supplier source
     * @param <T> value type
     * @return supplied value
     */
    public static <T> T supply(Supplier<T> supplier) {
        return supplier.get();
    }

    /**
     * Applies a consumer for side effects.
     *
     * @param value input value
     * @param consumer action to apply
     * @param <T> value type
     * @return the input value
     */
    public static <T> T tap(T value, Consumer<T> consumer) {
        consumer.accept(value);
        return value;
    }

    /**
     * Returns the failure cause for a completed future.
     *
     * @param future future to inspect
     * @param <T> value type
     * @return exception or null if successful/incomplete/cancelled
     */
    public static <T> @Nullable Throwable getFailure(Future<T> future) {
        if (!future.isDone()) return null;
        // A cancelled future has no result, and get would throw CancellationException, so
        // cancellation is excluded first.
        if (future.isCancelled()) return null;

        try {
            // The future is done at this point, so get returns without waiting.
            future.get();
            return null;
        } catch (InterruptedException exception) {
            return exception;
        } catch (ExecutionException exception) {
            // Unwraps to the exception the task itself threw.
            return exception.getCause();
        }
    }

    /**
     * Combines two hash codes.
     *
     * @param first first hash code
     * @param second second hash code
     * @return combined hash
     */
    public static int combineHash(int first, int second) {
        // Example: combineHash(1, 2) = 31 * 1 + 2 = 33. Overflow wraps silently.
        return 31 * first + second;
    }

    /**
     * Computes a hash for int array.
     *
     * @param values values to hash
     * @return hash code
     */
    public static int hashIntArray(int... values) {
        // Empty input yields 17. Example: (1, 2) gives 17*31+1 = 528, then 528*31+2 = 16370.
        int result = 17;
        for (int value : values) {
            result = 31 * result + value;
        }
        return result;
    }

    /**
     * Computes a hash for boolean array.
     *
     * @param values values to hash
     * @return hash code
     */
    public static int hashBooleans(boolean... values) {
        int result = 17;
        for (boolean value : values) {
            // Boolean.hashCode maps true to 1231 and false to 1237, so (true) gives 17*31+1231 =
            // 1758.
            result = 31 * result + Boolean.hashCode(value);
        }
        return result;
    }

    /**
     * Computes a hash for int varargs.
     *
     * @param values values to hash
     * @return hash code
     */
    public static int hashInts(int... values) {
        int result = 17;
        for (int value : values) {
            // Integer.hashCode returns the value itself, so this matches hashIntArray for the same
            // input.
            result = 31 * result + Integer.hashCode(value);
        }
        return result;
    }

    /**
     * Computes a hash for float varargs.
     *
     * @param values values to hash
     * @return hash code
     */
    public static int hashFloats(float... values) {
        int result = 17;
        for (float value : values) {
            // Float.hashCode uses the float's bit pattern, so 0.0f and -0.0f hash differently,
            // while all NaN values hash alike.
            result = 31 * result + Float.hashCode(value);
        }
        return result;
    }

    /**
     * Memoizes a function.
     *
     * @param function function to memoize
     * @param <T> input type
     * @param <R> result type
     * @return memoized function
     */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        return new Function<>() {
            // Nothing is ever evicted; the cache grows by one entry per distinct input.
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            /**
             * Returns the cached result for an input.
             *
             * @param t input value
             * @return cached result
             */
            @Override
            public R apply(T t) {
                // ConcurrentHashMap rejects a null input. A null result is not stored, so that
                // input is recomputed on every call. function must not call back into this
                // memoized function, because the map forbids recursive updates inside
                // computeIfAbsent.
                return cache.computeIfAbsent(t, function);
            }

            /**
             * Returns a readable representation of this memoized function.
             *
             * @return description
             */
            @Override
            public String toString() {
                return "memoize/1[function=" + function + ", size=" + cache.size() + "]";
            }
        };
    }

    /**
     * Memoizes a two-argument function.
     *
     * @param function function to memoize
     * @param <T> first input type
     * @param <U> second input type
     * @param <R> result type
     * @return memoized function
     */
    public static <T, U, R> BiFunction<T, U, R> memoizePair(BiFunction<T, U, R> function) {
        return new BiFunction<>() {
            private final Map<Pair<T, U>, R> cache = new ConcurrentHashMap<>();

            /**
             * Returns the cached result for a pair.
             *
             * @param t first value
             * @param u second value
             * @return cached result
             */
            @Override
            public R apply(T t, U u) {
                // Keyed by the pair, so a call hits the cache only when both elements equal those
                // of an earlier call.
                return cache.computeIfAbsent(Pair.of(t, u), pair -> function.apply(pair.first(), pair.second()));
            }

            /**
             * Returns a readable representation of this memoized function.
             *
             * @return description
             */
            @Override
            public String toString() {
                return "memoize/2[function=" + function + ", size=" + cache.size() + "]";
            }
        };
    }
}
