/*
 * Pairs a reflective Field with optional metadata objects. One constructor makes a type-only
 * handle with no field and no metadata; the other wraps a real field and whatever metadata the
 * caller supplies, any of which may be null. get and set read and write the field on a given
 * instance and fail on a type-only handle. getType returns the wrapper type for primitives.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldHandle {

  @Nullable private final Field field;
  @NotNull private final Class<?> type;
  @Nullable private final Metric adapter;
  @Nullable private final FieldIndex serializer;
  @Nullable private final FieldMarker2 reader;
  @Nullable private final FieldLayout writer;
  @Nullable private final SliderSetting validator;
  @Nullable private final SliderRange converter;
  @Nullable private final ModuleDescriptor injector;
  @Nullable private final Group provider;
  @Nullable private final MethodBinding option;
  @Nullable private final FieldOnly marker;
  @Nullable private final ConfigEntry hint;

  public FieldHandle(@NotNull Class<?> type) {
    // primitiveToWrapper turns int.class into Integer.class and leaves reference types unchanged,
    // so callers can compare against boxed classes.
    this.type = ClassUtils.primitiveToWrapper(type);
    this.field = null;
    this.adapter = null;
    this.serializer = null;
    this.reader = null;
    this.writer = null;
    this.validator = null;
    this.converter = null;
    this.injector = null;
    this.provider = null;
    this.option = null;
    this.marker = null;
    this.hint = null;
  }

  public FieldHandle(
      @NotNull Field field,
      @Nullable Metric adapter,
      @Nullable FieldIndex serializer,
      @Nullable FieldMarker2 reader,
      @Nullable FieldLayout writer,
      @Nullable SliderSetting validator,
      @Nullable SliderRange converter,
      @Nullable ModuleDescriptor injector,
      @Nullable Group provider,
      @Nullable MethodBinding option,
      @Nullable FieldOnly marker,
      @Nullable ConfigEntry hint) {
    this.field = field;
    this.type = ClassUtils.primitiveToWrapper(field.getType());
    this.adapter = adapter;
    this.serializer = serializer;
    this.reader = reader;
    this.writer = writer;
    this.validator = validator;
    this.converter = converter;
    this.injector = injector;
    this.provider = provider;
    this.marker = marker;
    this.option = option;
    this.hint = hint;
  }

  @NotNull
  public <T> T get(@NotNull Object instance) {
    // A type-only handle has no field, so reading it fails here with a NullPointerException rather
    // than inside reflection.
    if (field == null) {
      throw new NullPointerException("Field is null");
    }

    try {
      // The cast is unchecked, so a wrong T only shows up as a ClassCastException where the caller
      // uses the result. An IllegalAccessException is wrapped in an unchecked RuntimeException.
      return (T) field.get(instance);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public void set(@NotNull Object instance, @NotNull Object value) {
    if (field == null) {
      throw new NullPointerException("Field is null");
    }

    try {
      // Field.set throws IllegalArgumentException when value does not fit the field's type, such
      // as a String for an int field. A primitive field takes the boxed value and unwraps it.
      field.set(instance, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public Class<?> getType() {
    return type;
  }

  @Nullable
  public Field getField() {
    return field;
  }

  @Nullable
  public Metric getAdapter() {
    return adapter;
  }

  @Nullable
  public FieldIndex getSerializer() {
    return serializer;
  }

  @Nullable
  public FieldMarker2 getReader() {
    return reader;
  }

  @Nullable
  public FieldLayout getWriter() {
    return writer;
  }

  @Nullable
  public SliderSetting getValidator() {
    return validator;
  }

  @Nullable
  public SliderRange getConverter() {
    return converter;
  }

  @Nullable
  public ModuleDescriptor getInjector() {
    return injector;
  }

  public Group getProvider() {
    return provider;
  }

  @Nullable
  public MethodBinding getOption() {
    return option;
  }

  @Nullable
  public ConfigEntry getHint() {
    return hint;
  }

  @Nullable
  public FieldOnly getMarker() {
    return marker;
  }

  @Override
  public String toString() {
    // A type-only handle prints as an empty string. Otherwise the result is the declaring class's
    // name, a dot and the field name, such as "a.b.Foo.count".
    if (field == null) {
      return "";
    }
    return field.getDeclaringClass().getName() + "." + field.getName();
  }
}
