/*
 * Maps value classes to converters and finds one by walking the table for the first key that the
 * requested class can be assigned to.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeAdapters {
  
  private static final Map<Class<?>, ValueConverter<?>> ADAPTERS =
      ImmutableMap.<Class<?>, ValueConverter<?>>builder()
          .put(Boolean.class, new BooleanConverter())
          .put(Enum.class, new EnumConverter())
          .put(Double.class, new DoubleConverter())
          .put(Float.class, new FloatConverter())
          .put(Integer.class, new IntegerConverter())
          .put(String.class, new PassThroughConverter())
          .put(Color.class, new ColorConverter())
          .put(ColorSetting.class, new ChromaColorConverter())
          .put(KeyCombo.class, new KeyBindConverter())
          .put(KeyCombination.class, new KeyBindConverter())
          .build();
  
  @SuppressWarnings("unchecked")
  @Nullable
  static <T> ValueConverter<T> getAdapter(@NotNull Class<T> clazz) {
    // ImmutableMap keeps insertion order, so earlier entries win when several keys match, and any
    // enum type matches Enum.class. Primitive classes such as int.class match nothing, because
    // Integer.class is not assignable from them; an unmatched class returns null.
    for (Map.Entry<Class<?>, ValueConverter<?>> entry : TypeAdapters.ADAPTERS.entrySet()) {
      Class<?> iterClass = entry.getKey();
      ValueConverter<?> typeAdapter = entry.getValue();
      if (iterClass.isAssignableFrom(clazz)) {
        return (ValueConverter<T>) typeAdapter;
      }
    }
    return null;
  }
}
