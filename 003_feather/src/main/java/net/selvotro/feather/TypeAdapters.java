/*
 * Maps value classes to the TypedSerializer that converts them, and picks a serializer for a
 * requested class by checking assignability against those keys.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeAdapters {

    private static final Map<Class<?>, TypedSerializer<?>> TYPE_ADAPTERS = ImmutableMap.<Class<?>, TypedSerializer<?>>builder()
            .put(Boolean.class, new BooleanConverter())
            .put(Enum.class, new EnumConverter())
            .put(Double.class, new DoubleConverter())
            .put(Float.class, new FloatConverter())
            .put(Integer.class, new IntegerConverter())
            .put(String.class, new IdentityConverter())
            .put(Color.class, new ColorConverter())
            .put(ColorSetting.class, new ChromaColorSerializer())
            .put(KeyCombination.class, new IntArrayConverter())
            .build();

    @Nullable
    static <T> TypedSerializer<T> findAdapter(@NotNull Class<T> type) {
        // Entries are checked in insertion order, which ImmutableMap keeps, and the first key that
        // equals the requested type or is a supertype of it wins. For example, any enum class
        // matches Enum.class. A primitive such as int.class matches no key and yields null,
        // because isAssignableFrom is false between a primitive and its wrapper.
        for (Map.Entry<Class<?>, TypedSerializer<?>> entry : TYPE_ADAPTERS.entrySet()) {
            Class<?> adapterType = entry.getKey();
            TypedSerializer<?> adapter = entry.getValue();
            if (adapterType.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked") TypedSerializer<T> adapterValue = (TypedSerializer<T>) adapter;
                return adapterValue;
            }
        }
        return null;
    }

}
