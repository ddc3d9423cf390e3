/*
 * Binds one configuration property to a reflected field and carries optional metadata objects,
 * exposed through getters that may return null. The constructor picks the value type once and
 * always boxes it. It takes the generic argument when the field itself holds an ObservedValue, the
 * FieldTypeHint type when a separate observed field is supplied, and otherwise the declared field
 * type. read and write reach the value reflectively in the same order of priority, and every
 * successful write increments ChangeCounter once.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyBinding {

    /**
     * Never a primitive, because both constructors pass their choice through primitiveToWrapper.
     */
    @NotNull
    private final Class<?> type;

    @Nullable
    private final Field field;

    /**
     * True when the field's own declared type is an ObservedValue; this path takes precedence over
     * reactiveField in both read and write.
     */
    private final boolean reactive;

    /**
     * When present and reactive is false, it names a separate ObservedValue field: read takes the
     * value from it, and write sets it as well as the plain field.
     */
    @NotNull
    private final Optional<Field> reactiveField;

    @Nullable
    private final SettingInfo value;

    @Nullable
    private final FieldIndex checkbox;

    @Nullable
    private final FieldMarker2 dropdown;

    @Nullable
    private final TextLength textLength;

    @Nullable
    private final Range doubleRange;

    @Nullable
    private final Range intRange;

    @Nullable
    private final ConfigOption2 sharedValue;

    @Nullable
    private final Bindings sharedStyle;

    @Nullable
    private final AllowedValuesSource allowedValues;

    @Nullable
    private final ConfigOption nested;

    @Nullable
    private final FieldMarker ignoreKeyConflicts;

    /**
     * Resolves the runtime value type for a field.
     */
    @NotNull
    public static Class<?> resolveValueType(@NotNull Field field) {
        // A non-observed field keeps its declared type, which may be primitive; the constructor
        // boxes it afterwards.
        if (!ObservedValue.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }

        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType parameterizedType)) {
            throw new IllegalStateException(
                    "ReactiveProperty field " + field.getName()
                            + " must declare its inner generic type (e.g. ReactiveProperty<Boolean>)"
            );
        }

        // The first type argument is used: a field declared as ObservedValue<Boolean> resolves to
        // Boolean.class, while a type variable or wildcard argument leads to the exception below.
        Type argument = parameterizedType.getActualTypeArguments()[0];
        if (!(argument instanceof Class<?> clazz)) {
            throw new IllegalStateException(
                    "ReactiveProperty field " + field.getName() + " must use a concrete class as its inner type"
            );
        }

        return clazz;
    }

    /**
     * Type-only binding with no field: read and write throw NullPointerException, and toString
     * returns an empty string. For example, int.class is stored as Integer.class.
     */
    public PropertyBinding(@NotNull Class<?> type) {
        this.type = ClassUtils.primitiveToWrapper(type);
        this.field = null;
        this.reactiveField = Optional.empty();
        this.reactive = false;
        this.value = null;
        this.checkbox = null;
        this.dropdown = null;
        this.textLength = null;
        this.doubleRange = null;
        this.intRange = null;
        this.sharedValue = null;
        this.sharedStyle = null;
        this.allowedValues = null;
        this.ignoreKeyConflicts = null;
        this.nested = null;
    }

    public PropertyBinding(
            @NotNull Field field,
            @Nullable SettingInfo value,
            @NotNull Optional<Field> reactiveField,
            @NotNull Optional<FieldTypeHint> reactiveValue,
            @Nullable FieldIndex checkbox,
            @Nullable FieldMarker2 dropdown,
            @Nullable TextLength textLength,
            @Nullable Range doubleRange,
            @Nullable Range intRange,
            @Nullable ConfigOption2 sharedValue,
            @Nullable Bindings sharedStyle,
            @Nullable AllowedValuesSource allowedValues,
            @Nullable FieldMarker ignoreKeyConflicts,
            @Nullable ConfigOption nested
    ) {
        this.field = field;
        this.reactiveField = reactiveField;
        this.reactive = ObservedValue.class.isAssignableFrom(field.getType());

        final Class<?> typeChoice;
        if (this.reactive) {
            typeChoice = PropertyBinding.resolveValueType(field);
        } else if (!reactiveField.isEmpty()) {
            FieldTypeHint annotation = reactiveValue.get();
            typeChoice = annotation.type();
        } else {
            typeChoice = field.getType();
        }

        this.type = ClassUtils.primitiveToWrapper(typeChoice);
        this.value = value;
        this.checkbox = checkbox;
        this.dropdown = dropdown;
        this.textLength = textLength;
        this.doubleRange = doubleRange;
        this.intRange = intRange;
        this.sharedValue = sharedValue;
        this.sharedStyle = sharedStyle;
        this.ignoreKeyConflicts = ignoreKeyConflicts;
        this.allowedValues = allowedValues;
        this.nested = nested;
    }

    @NotNull
    public <T> T read(@NotNull Object parent) {
        if (this.field == null) {
            throw new NullPointerException("Field is null");
        }

        if (this.reactive) {
            try {
                ObservedValue<?> reactive = (ObservedValue<?>) this.field.get(parent);
                // The cast to T is unchecked, so a wrong T at the call site fails later with
                // ClassCastException where the result is used. A null ObservedValue in the field
                // throws NullPointerException here.
                return (T) reactive.get();
            } catch (IllegalAccessException exception) {
                // Field access is not relaxed in this class, so an inaccessible field surfaces as
                // this wrapped RuntimeException.
                throw new RuntimeException(exception);
            }
        }

        if (!this.reactiveField.isEmpty()) {
            try {
                ObservedValue<T> property = (ObservedValue<T>) this.reactiveField.get().get(parent);
                return property.get();
            } catch (IllegalAccessException exception) {
                throw new RuntimeException(exception);
            }
        }

        try {
            return (T) this.field.get(parent);
        } catch (IllegalAccessException exception) {
            throw new RuntimeException(exception);
        }
    }

    public void write(@NotNull Object parent, @NotNull Object value) {
        if (this.field == null) {
            throw new NullPointerException("Field is null");
        }

        if (this.reactive) {
            try {
                ObservedValue<Object> reactive = (ObservedValue<Object>) this.field.get(parent);
                reactive.set(value);
            } catch (IllegalAccessException exception) {
                throw new RuntimeException(exception);
            }

            // The counter is reached only after a successful set; a wrapped access failure leaves
            // it unchanged.
            ChangeCounter.increment();
            return;
        }

        // There is no return here: after the observed field is set, control falls through, the
        // plain field is written too, and the counter is incremented once.
        if (!this.reactiveField.isEmpty()) {
            try {
                ObservedValue<Object> property = (ObservedValue<Object>) this.reactiveField.get().get(parent);
                property.set(value);
            } catch (IllegalAccessException exception) {
                throw new RuntimeException(exception);
            }
        }

        try {
            // Field.set throws an unchecked IllegalArgumentException on a type mismatch, which is
            // not wrapped and escapes directly.
            this.field.set(parent, value);
        } catch (IllegalAccessException exception) {
            throw new RuntimeException(exception);
        }

        ChangeCounter.increment();
    }

    @NotNull
    public Class<?> getType() {
        return this.type;
    }

    @Nullable
    public Field getField() {
        return this.field;
    }

    @Nullable
    public SettingInfo getValue() {
        return this.value;
    }

    @Nullable
    public FieldIndex getCheckbox() {
        return this.checkbox;
    }

    @Nullable
    public FieldMarker2 getDropdown() {
        return this.dropdown;
    }

    @Nullable
    public TextLength getTextLength() {
        return this.textLength;
    }

    @Nullable
    public Range getDoubleRange() {
        return this.doubleRange;
    }

    @Nullable
    public Range getIntRange() {
        return this.intRange;
    }

    @Nullable
    public ConfigOption2 getSharedValue() {
        return this.sharedValue;
    }

    public Bindings getSharedStyle() {
        return this.sharedStyle;
    }

    @Nullable
    public AllowedValuesSource getAllowedValues() {
        return this.allowedValues;
    }

    @Nullable
    public ConfigOption getNested() {
        return this.nested;
    }

    @Nullable
    public FieldMarker getIgnoreKeyConflicts() {
        return this.ignoreKeyConflicts;
    }

    @Override
    public String toString() {
        if (this.field == null) {
            return "";
        }

        // The declaring class is joined to the field name: a field volume in a.b.Audio gives
        // a.b.Audio.volume.
        return this.field.getDeclaringClass().getName() + "." + this.field.getName();
    }
}
