package net.selvotro.feather;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a config object of one class from a flat key/value map, the reverse of
 * {@link ConfigSerializer}. Each key is the prefix plus the setting's key; nested configs read
 * their keys under the prefix plus their own key and a colon, e.g. "hud:scale".
 */
public class SettingOption<T> {
    @NotNull
    protected final Class<T> configClass;
    @Nullable
    protected final Map<String, String> nameToValue;
    /**
     * Empty, or ending with ':'.
     */
    @NotNull
    protected final String prefix;

    @NotNull
    private final Map<String, PropertyBinding> bindingsByName = new HashMap<>();

    SettingOption(@NotNull Class<T> configClass, @Nullable Map<String, String> nameToValue, @NotNull String prefix) {
        this.configClass = configClass;
        this.nameToValue = nameToValue;
        this.prefix = prefix;
    }

    @NotNull
    public T parse() {
        return (T) this.createObject();
    }

    @NotNull
    public T getInstance() {
        return this.parse();
    }

    @NotNull
    public T getConfig() {
        return this.parse();
    }

    protected List<PropertyBinding> parseFields() {
        FieldReader<T> reader = new FieldReader<>(this.configClass);
        return reader.findFields();
    }

    /**
     * A new instance made by the no-argument constructor, with every setting found in the map (or
     * given a default) written into it; a setting left without a value keeps the constructor's.
     */
    @NotNull
    public Object createObject() {
        final T instance;
        try {
            Constructor<T> constructor = this.configClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (NoSuchMethodException exception) {
            throw new IllegalStateException("The config class has no default constructor.", exception);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }

        for (PropertyBinding field : this.parseFields()) {
            final Object value;
            if (field.getNested() != null) {
                value = this.createNested(field);
            } else {
                String name = this.prefix + field.getValue().key();
                this.bindingsByName.put(name, field);
                value = this.resolveValue(name, this.nameToValue == null ? null : this.nameToValue.get(name));
            }

            if (value != null) {
                field.write(instance, value);
            }
        }

        return instance;
    }

    /**
     * The stored value when it parses and passes the field's constraints, else the field's
     * declared default (a text field's empty default is the empty text), else null (the field
     * keeps its initial value).
     */
    @Nullable
    protected Object resolveValue(@NotNull String name, @Nullable String value) {
        PropertyBinding field = this.bindingsByName.get(name);
        if (field == null) {
            return null;
        }

        Object parsed = SettingOption.deserialize(field, value);
        if (parsed != null && new ValueValidator<>(field).isAllowed(parsed)) {
            return parsed;
        }

        String defaultValue = field.getValue().defaultValue();
        return defaultValue.isEmpty() && field.getType() != String.class ? null : SettingOption.deserialize(field, defaultValue);
    }

    @NotNull
    private Object createNested(@NotNull PropertyBinding field) {
        String key = field.getNested().key();
        // The factory adds the colon again, so an empty key passes the prefix on without it.
        String nestedPrefix = key.isEmpty() && this.prefix.endsWith(":")
                ? this.prefix.substring(0, this.prefix.length() - 1)
                : this.prefix + key;
        return SettingFactory.INSTANCE.create(field, this.nameToValue, nestedPrefix).createObject();
    }

    @Nullable
    private static Object deserialize(@NotNull PropertyBinding field, @Nullable String value) {
        if (value == null) {
            return null;
        }

        try {
            return new ValueDeserializer<>((Class<Object>) field.getType(), value).deserialize();
        } catch (IllegalArgumentException | ConversionException exception) {
            // Malformed stored text, e.g. "abc" for an int, counts as absent.
            return null;
        }
    }
}
