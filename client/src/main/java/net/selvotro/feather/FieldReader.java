package net.selvotro.feather;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the setting fields of a config class: every non-static field, inherited ones first, that
 * carries {@link SettingInfo} (a value) or {@link ConfigOption} (a nested config).
 */
public class FieldReader<T> {
    @NotNull
    private final Class<?> configClass;

    public FieldReader(@NotNull Class<?> configClass) {
        this.configClass = configClass;
    }

    @NotNull
    public List<PropertyBinding> findFields() {
        return this.readFields(null);
    }

    /**
     * A field without a {@link Bindings} of its own takes sharedStyle, the one of the field that
     * holds this config.
     */
    @NotNull
    public List<PropertyBinding> readFields(@Nullable Bindings sharedStyle) {
        Deque<Class<?>> hierarchy = new ArrayDeque<>();
        for (Class<?> type = this.configClass; type != null && type != Object.class; type = type.getSuperclass()) {
            hierarchy.push(type);
        }

        List<PropertyBinding> fields = new ArrayList<>();
        for (Class<?> type : hierarchy) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                SettingInfo value = field.getAnnotation(SettingInfo.class);
                ConfigOption nested = field.getAnnotation(ConfigOption.class);
                if (value == null && nested == null) {
                    continue;
                }

                field.setAccessible(true);
                fields.add(FieldReader.bind(field, value, nested, sharedStyle));
            }
        }

        return fields;
    }

    @NotNull
    private static PropertyBinding bind(@NotNull Field field, @Nullable SettingInfo value, @Nullable ConfigOption nested, @Nullable Bindings sharedStyle) {
        // One Range annotation serves both kinds: it bounds a double or an int by the field's type.
        Range range = field.getAnnotation(Range.class);
        Class<?> valueType = ClassUtils.primitiveToWrapper(PropertyBinding.resolveValueType(field));
        Bindings style = field.getAnnotation(Bindings.class);

        return new PropertyBinding(
                field,
                value,
                Optional.empty(),
                Optional.empty(),
                field.getAnnotation(FieldIndex.class),
                field.getAnnotation(FieldMarker2.class),
                field.getAnnotation(TextLength.class),
                valueType == Double.class ? range : null,
                valueType == Integer.class ? range : null,
                field.getAnnotation(ConfigOption2.class),
                style != null ? style : sharedStyle,
                null,
                field.getAnnotation(FieldMarker.class),
                nested
        );
    }
}
