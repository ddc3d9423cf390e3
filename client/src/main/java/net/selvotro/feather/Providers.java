/*
 * Static helpers that build EventHook instances through ArrayTypeFactory; the class cannot be
 * instantiated.
 */
package net.selvotro.feather;

import java.util.function.Function;

public final class Providers {
    private Providers() {
    }

    public static <T> EventHook<T> createProvider(Class<? super T> clazz, Function<T[], T> function) {
        return ArrayTypeFactory.create(clazz, function);
    }

    public static <T> EventHook<T> createProviderWithDefault(Class<T> clazz, T default_, Function<T[], T> function) {
        // With zero values the default is returned and with one the value itself, so the combining
        // function only runs for two or more values.
        return createProvider(clazz, (values) -> {
            if (values.length == 0) {
                return default_;
            } else {
                return values.length == 1 ? values[0] : function.apply(values);
            }
        });
    }

    public static String getClassName(Object obj) {
        return obj.getClass().getName();
    }
}
