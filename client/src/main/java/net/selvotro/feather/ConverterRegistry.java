/*
 * Maps each supported value type to the converter that reads and writes it, in a fixed immutable
 * table.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds all converters that are built into Feather.
 */
public class ConverterRegistry {
    /**
     * ImmutableMap keeps insertion order, so findConverter tests the keys in the order they are
     * listed here.
     */
    private static final Map<Class<?>, ValueConverter<?>> converters = ImmutableMap.<Class<?>, ValueConverter<?>>builder()
        .put(Boolean.class, new BooleanConverter())
        .put(Enum.class, new EnumConverter())
        .put(Double.class, new DoubleConverter())
        .put(Float.class, new FloatParser())
        .put(Integer.class, new IntegerParser())
        .put(String.class, new StringConverter())
        .put(Color.class, new ColorConverter())
        .put(ChromaColor.class, new ChromaColorConverter())
        .put(KeyBinding.class, new IntArrayConverter())
        .build();

    @Nullable
    static <T> ValueConverter<T> findConverter(@NotNull Class<T> clazz) {
        // Matching uses isAssignableFrom, so a subtype resolves to its supertype's converter; for
        // example, any enum class matches the Enum.class entry. The first matching entry wins, and
        // a type with no matching key returns null.
        for(Map.Entry<Class<?>, ValueConverter<?>> entry : converters.entrySet()) {
            Class<?> key = entry.getKey();
            ValueConverter<?> value = entry.getValue();
            if (key.isAssignableFrom(clazz)) {
                //noinspection unchecked
                return (ValueConverter<T>) value;
            }
        }
        return null;
    }
}
