package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts configuration properties (annotations) into objects and load
 * them into the config object.
 */
public class ConfigLoader<T> {
    /**
     * The class that is the target of these settings.
     */
    protected final @NotNull Class<T> configClass;
    /**
     * A map containing all the config settings of the target {@link #configClass}.
     * {@code null} if no saved settings exist for the target {@link #configClass}.
     */
    protected final @Nullable Map<String, String> values;
    /**
     * The prefix to ensure unique property names that the implementing mod defines.
     */
    protected final @NotNull String prefix;

    /**
     * Create a new config loader.
     *
     * @param configClass The class that is the target of these settings.
     * @param values      A map containing all the config settings of the target {@link #configClass}.
     *                    {@code null} if no saved settings exist for the target {@link #configClass}.
     * @param prefix      The prefix to ensure unique property names that the implementing mod defines.
     */
    ConfigLoader(@NotNull Class<T> configClass, @Nullable Map<String, String> values, String prefix) {
        this.configClass = configClass;
        this.values = values;
        this.prefix = prefix;
    }

    /**
     * Read the properties from the class defined in the constructor,
     * parse them and load the settings.
     *
     * @return The populated config object
     */
    public @NotNull T load() {
        // The order matters: values are parsed first, then any that fail validation are replaced,
        // and only then is the object built and its fields set.
        Map<FieldInfo, Object> parsedFields = parseProperties(getProperties());
        validateValues(parsedFields);
        return instantiate(parsedFields);
    }

    /**
     * Get a list of properties that need to be loaded.
     */
    protected List<FieldInfo> getProperties() {
        return new ReflectiveFieldScanner<>(configClass).scan();
    }

    /**
     * Subconfig fields are loaded by a nested loader and produce a whole object. Every other field
     * is parsed from its own key. Results are keyed by FieldInfo, so each field is set exactly
     * once.
     */
    private @NotNull Map<FieldInfo, Object> parseProperties(@NotNull List<FieldInfo> fields) {
        Map<FieldInfo, Object> result = new HashMap<>(fields.size());

        for (FieldInfo field : fields) {
            Object value;
            if (field.getSubconfig() != null) {
                value = loadSubconfig(field);
            } else {
                value = parseProperty(field);
            }
            result.put(field, value);
        }

        return result;
    }

    private Object parseProperty(@NotNull FieldInfo field) {
        final String key = field.getLocalization().getKey();
        final String fullKey = prefix + key;
        // When there are no saved settings, every lookup gives null. A null value is passed to
        // ConfigValueParser, the same null-input parse that validateValues uses to replace a
        // rejected value.
        @Nullable final String value = values == null ? null : values.get(fullKey);
        // A non-null fallback always wins over the parser, which is never called in that case.
        Object fallback = resolveFallback(fullKey, value);
        if (fallback != null) {
            return fallback;
        }
        return new ConfigValueParser<>(field, value).parse();
    }

    /**
     * Resolve the field default value.
     */
    protected @Nullable Object resolveFallback(@NotNull String key, @Nullable String value) {
        if (value == null && key.equals(prefix + "enabled")) {
            ConfigAnnotation configAnnotation = getConfigAnnotation();
            if (configAnnotation != null) {
                return configAnnotation.getEnabled();
            }
        }
        return null;
    }

    private Object loadSubconfig(FieldInfo field) {
        // The nested loader gets the whole values map. Its prefix is this loader's prefix followed
        // by the group name. The factory turns a non-empty group "g" into "g:".
        return ConfigLoaderFactory.INSTANCE.create(field, values, prefix + field.getSubconfig().getGroupName()).load();
    }

    /**
     * Only fields with a MethodInfo are checked here. A rejected value is replaced with the result
     * of parsing a null input.
     */
    private void validateValues(Map<FieldInfo, Object> parseResult) {
        if (parseResult == null) {
            throw new IllegalStateException("validateObjects() called before parseObjects()");
        }
        for (Map.Entry<FieldInfo, Object> entry : parseResult.entrySet()) {
            FieldInfo field = entry.getKey();
            Object value = entry.getValue();
            if (field.getMethodInfo() != null && !new ConstraintValidator<>(field).isValid(value)) {
                entry.setValue(new ConfigValueParser<>(entry.getKey(), null).parse());
            }
        }
    }

    /**
     * getConstructor only finds a public no-arg constructor. Fields are set in HashMap iteration
     * order, which is not defined.
     */
    private T instantiate(Map<FieldInfo, Object> parseResult) {
        try {
            T obj = configClass.getConstructor().newInstance();
            for (Map.Entry<FieldInfo, Object> entry : parseResult.entrySet()) {
                entry.getKey().setValue(obj, entry.getValue());
            }
            return obj;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("The config class has no default constructor.", e);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    private @Nullable ConfigAnnotation getConfigAnnotation() {
        // This reads a declared annotation, so one placed on a superclass is not seen.
        return configClass.getDeclaredAnnotation(ConfigAnnotation.class);
    }

}
