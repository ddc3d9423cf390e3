/*
 * Static helper that builds an EventHook as a ListenerRegistry from an element type and a function
 * that combines an array of T into one T.
 */
package net.selvotro.feather;

import java.util.function.Function;

public final class ArrayTypeFactory {
    private ArrayTypeFactory() {

    }

    public static <T> EventHook<T> create(Class<? super T> elementType, Function<T[], T> function) {
        return new ListenerRegistry<>(elementType, function);
    }
}
