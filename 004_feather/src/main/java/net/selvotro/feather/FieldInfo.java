/*
 * Describes one reflected setting field by its boxed type and the annotations found on it, and
 * reads or writes that field on a given object. The one-argument constructor makes a detached
 * descriptor that carries only a type; every other part is null, so getValue and setValue throw on
 * it and toString returns an empty string. The full constructor takes the field and each
 * annotation, and any annotation may be null when the field lacks it.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldInfo {

    @Nullable
    private final Field field;
    /**
     * Primitive types are boxed, so an int field records Integer and comparisons against wrapper
     * classes work for both constructors.
     */
    @NotNull private final Class<?> wrapperType;
    @Nullable private final Localized localization;
    @Nullable private final AsBoolean asBoolean;
    @Nullable private final SettingProperty property;
    @Nullable private final Range range;
    @Nullable private final Range doubleRange;
    @Nullable private final Range intRange;
    @Nullable private final net.selvotro.feather.OptionDescriptor option;
    @Nullable private final net.selvotro.feather.SettingsGroup group;
    @Nullable private final MethodInfo methodInfo;
    @Nullable private final SettingMarker marker;
    @Nullable private final SettingExtra extra;

    /**
     * ClassUtils.primitiveToWrapper returns non-primitive types unchanged, so String stays String.
     */
    public FieldInfo(@NotNull Class<?> wrapperType) {
        this.wrapperType = ClassUtils.primitiveToWrapper(wrapperType);
        this.field = null;
        this.localization = null;
        this.asBoolean = null;
        this.property = null;
        this.range = null;
        this.doubleRange = null;
        this.intRange = null;
        this.option = null;
        this.group = null;
        this.methodInfo = null;
        this.marker = null;
        this.extra = null;
    }

    public FieldInfo(@NotNull Field field, @Nullable Localized localized, @Nullable AsBoolean asBoolean, @Nullable SettingProperty property, @Nullable Range range, @Nullable Range doubleRange, @Nullable Range intRange, @Nullable net.selvotro.feather.OptionDescriptor option, @Nullable SettingsGroup group, @Nullable MethodInfo methodInfo, @Nullable SettingMarker marker, @Nullable SettingExtra extra) {
        this.field = field;
        this.wrapperType = ClassUtils.primitiveToWrapper(field.getType());
        this.localization = localized;
        this.asBoolean = asBoolean;
        this.property = property;
        this.range = range;
        this.doubleRange = doubleRange;
        this.intRange = intRange;
        this.option = option;
        this.group = group;
        this.marker = marker;
        this.methodInfo = methodInfo;
        this.extra = extra;
    }

    /**
     * Reads through Field.get, which boxes primitives; the cast to T is unchecked, so a wrong T
     * only fails at the caller's assignment. Access errors are rethrown unchecked.
     */
    @NotNull
    public <T> T getValue(@NotNull Object instance) {
        if(field == null) {
            throw new NullPointerException("Field is null");
        }

        try {
            return (T) field.get(instance);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes through Field.set, which unboxes a wrapper for a primitive field and throws
     * IllegalArgumentException when the value's type does not fit.
     */
    public void setValue(@NotNull Object instance, @NotNull Object value) {
        if(field == null) {
            throw new NullPointerException("Field is null");
        }

        try {
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public Class<?> getWrapperType() {
        return wrapperType;
    }

    @Nullable
    public Field getField() {
        return field;
    }

    @Nullable
    public Localized getLocalization() {
        return localization;
    }

    @Nullable
    public AsBoolean getAsBoolean() {
        return asBoolean;
    }

    @Nullable
    public SettingProperty getProperty() {
        return property;
    }

    @Nullable
    public Range getRange() {
        return range;
    }

    @Nullable
    public Range getDoubleRange() {
        return doubleRange;
    }

    @Nullable
    public Range getIntRange() {
        return intRange;
    }

    @Nullable
    public net.selvotro.feather.OptionDescriptor getOption() {
        return option;
    }

    /**
     * Null when no group annotation was passed in.
     */
    public SettingsGroup getGroup() {
        return group;
    }

    @Nullable
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    @Nullable
    public SettingExtra getExtra() {
        return extra;
    }

    @Nullable
    public SettingMarker getMarker() {
        return marker;
    }

    /**
     * Declaring class name plus field name, for example a.b.Config.scale; empty for a type-only
     * descriptor.
     */
    @Override
    public String toString() {
        return field == null ? "" : field.getDeclaringClass().getName() + "." + field.getName();
    }
}
