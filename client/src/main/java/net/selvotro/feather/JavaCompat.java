/*
 * Provides array range equality and Reference.reachabilityFence through method handles that are
 * resolved once in the static initialiser. The two Arrays.equals range overloads fall back to this
 * class's private compareIntRanges and compareLongRanges when the library methods cannot be found.
 * A missing reachabilityFence leaves its handle null, and the public wrapper then does nothing.
 * Callers go through the public invoke and fence wrappers, which rethrow any failure wrapped in a
 * RuntimeException.
 */
package net.selvotro.feather;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class JavaCompat {

    private static final MethodHandle intArrayEqualsHandle;
    private static final MethodHandle longArrayEqualsHandle;
    @Nullable
    private static final MethodHandle reachabilityFenceHandle;
    static {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // If neither the library method nor the local fallback is found, findHandle throws and the
        // class fails to initialise.
        intArrayEqualsHandle = findHandle(lookup, Arrays.class, MethodType.methodType(boolean.class, int[].class, int.class, int.class, int[].class, int.class, int.class), "equals");
        longArrayEqualsHandle = findHandle(lookup, Arrays.class, MethodType.methodType(boolean.class, long[].class, int.class, int.class, long[].class, int.class, int.class), "equals");
        reachabilityFenceHandle = findOptionalHandle(lookup, Reference.class, MethodType.methodType(void.class, Object.class), "reachabilityFence");
    }

    /**
     * On failure it looks for a static method in this class named from the capitalised component
     * type of the first parameter, for example "compareIntRanges", with the same type.
     */
    private static MethodHandle findHandle(MethodHandles.Lookup lookup, Class<?> expectedClass, MethodType type, String name) {
        try {
            return lookup.findStatic(expectedClass, name, type);
        } catch (Exception ignored) {
            try {
                // A first parameter that is not an array makes getComponentType() return null; the
                // resulting NullPointerException is caught below and reported as no
                // implementation.
                String component = type.parameterType(0).getComponentType().getName().toLowerCase(Locale.ROOT);
                String implName = "compare" + Character.toUpperCase(component.charAt(0)) + component.substring(1) + "Ranges";
                // The private fallbacks can be found because this lookup was created inside
                // JavaCompat.
                return lookup.findStatic(JavaCompat.class, implName, type);
            } catch (Exception ex) {
                throw new RuntimeException("No default implementation found", ex);
            }
        }
    }

    @Nullable
    private static MethodHandle findOptionalHandle(MethodHandles.Lookup lookup, Class<?> expectedClass, MethodType type, String name) {
        try {
            return lookup.findStatic(expectedClass, name, type);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * An inverted range throws IllegalArgumentException before either bound is tested, so
     * fromIndex 5 and toIndex 3 on a 4-element array report the inversion, not the bad index.
     * toIndex may equal arrayLength because it is exclusive.
     */
    private static void checkRange(int arrayLength, int fromIndex, int toIndex) {
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
        }
        if (fromIndex < 0) {
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        }
        if (toIndex > arrayLength) {
            throw new ArrayIndexOutOfBoundsException(toIndex);
        }
    }

    /*
     * Range comparisons in the manner of Arrays.equals with index ranges.
     */
    private static boolean compareIntRanges(int[] a, int aFromIndex, int aToIndex, int[] b, int bFromIndex, int bToIndex) {
        checkRange(a.length, aFromIndex, aToIndex);
        checkRange(b.length, bFromIndex, bToIndex);
        // Ranges of different lengths are unequal without reading any element; two empty ranges,
        // such as 2..2 and 0..0, are equal.
        int aLength = aToIndex - aFromIndex;
        int bLength = bToIndex - bFromIndex;
        if (aLength != bLength) return false;
        for (int i=0; i<aLength; i++) {
            // Compares element by element and returns at the first difference.
            if (a[aFromIndex + i] != b[bFromIndex + i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean compareLongRanges(long[] a, int aFromIndex, int aToIndex, long[] b, int bFromIndex, int bToIndex) {
        // Same checks and comparison as compareIntRanges, over long values.
        checkRange(a.length, aFromIndex, aToIndex);
        checkRange(b.length, bFromIndex, bToIndex);
        int aLength = aToIndex - aFromIndex;
        int bLength = bToIndex - bFromIndex;
        if (aLength != bLength) return false;
        for (int i=0; i<aLength; i++) {
            if (a[aFromIndex + i] != b[bFromIndex + i]) {
                return false;
            }
        }
        return true;
    }

    /*
     * Copies the collection into an unmodifiable set.
     */
    private static <E> Set<E> copyToUnmodifiableSet(Collection<? extends E> coll) {
        Set<E> copy = new HashSet<>(coll);
        return Collections.unmodifiableSet(copy);
    }

    @Nullable
    public static Class<?> classForNameOrNull(String className) {
        try {
            // Class.forName initialises the class it finds; only ClassNotFoundException becomes
            // null, so linkage or initialiser errors still propagate.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // Arrays.equals over index ranges
    public static boolean invokeIntEquals(int[] a, int aFromIndex, int aToIndex, int[] b, int bFromIndex, int bToIndex) {
        try {
            // invokeExact needs the boolean cast and argument types that match the handle exactly;
            // exceptions from the target, such as range-check failures, arrive wrapped in a
            // RuntimeException.
            return (boolean) intArrayEqualsHandle.invokeExact(a, aFromIndex, aToIndex, b, bFromIndex, bToIndex);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Arrays.equals over index ranges
    public static boolean invokeLongEquals(long[] a, int aFromIndex, int aToIndex, long[] b, int bFromIndex, int bToIndex) {
        try {
            return (boolean) longArrayEqualsHandle.invokeExact(a, aFromIndex, aToIndex, b, bFromIndex, bToIndex);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Reference.reachabilityFence, a no-op where it is unavailable
    public static void reachabilityFence(Object ref) {
        MethodHandle fence = reachabilityFenceHandle;
        // Without the handle the call returns at once and gives no reachability guarantee.
        if (fence == null) return;
        try {
            fence.invokeExact(ref);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Whether Reference.reachabilityFence is available
    public static boolean hasReachabilityFence() {
        return reachabilityFenceHandle != null;
    }
}
