package net.selvotro.feather;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Config parser.
 * Separates logic for parsing the config annotations from the rest of the config decoding code.
 */
public class ConfigLoader<T> {

    /**
     * The config class.
     */
    @NotNull
    protected final Class<T> configClass;
    /**
     * Options of this config.
     * Contains names and descriptions of all available objects.
     */
    @Nullable
    protected final Map<String, String> translations;
    /**
     * When the config has a parent, nested into some other class.
     */
    @NotNull
    protected final String keyPrefix;

    /**
     * keyPrefix is joined to each option name as is, so it must include any separator. For
     * example, "hud." plus "color" gives "hud.color".
     */
    ConfigLoader(@NotNull final Class<T> configClass, @Nullable final Map<String, String> translations, final String keyPrefix) {
        this.configClass = configClass;
        this.translations = translations;
        this.keyPrefix = keyPrefix;
    }

    /**
     * Starts the loading process of the class.
     *
     * @throws IllegalStateException if the class does not have a no-argument constructor.
     */
    @NotNull
    public T load() {
        // Order matters: values are built, rejected ones are replaced, then all are written into a
        // fresh instance.
        final List<FieldHandle> options = this.getOptions();
        final Map<FieldHandle, Object> result = this.buildValues(options);

        this.validate(result);

        return this.instantiate(result);
    }

    protected List<FieldHandle> getOptions() {
        final FieldScanner<T> scanner = new FieldScanner<>(this.configClass);
        return scanner.scan();
    }

    /**
     * Begins the parsing of the objects.
     *
     * @param options The options to parse.
     */
    @NotNull
    private Map<FieldHandle, Object> buildValues(@NotNull final List<FieldHandle> options) {
        final Map<FieldHandle, Object> result = new HashMap<>(options.size());

        // Resolve each object
        for (final FieldHandle field : options) {
            // Determine the value of the object
            final Object resultValue;

            // A field with a hint is loaded whole by a nested loader and skips the default and
            // resolver logic.
            if (field.getHint() != null) {
                // Handle nested object config
                resultValue = this.createNestedValue(field);
            } else {
                resultValue = this.resolveValue(field);
            }

            result.put(field, resultValue);
        }

        return result;
    }

    private Object resolveValue(@NotNull final FieldHandle field) {
        final String name = field.getAdapter().getName();
        final String fullKey = this.keyPrefix + name;

        // Without a translation map, every description is null.
        final String description = this.translations == null ? null : this.translations.get(fullKey);

        // Resolve non-nested settings

        // Check if we should use the default value
        final Object defaultValue = this.getDefaultValue(fullKey, description);
        // A non-null default skips the resolver, but validate() still checks it later.
        if (defaultValue != null) {
            return defaultValue;
        }

        // Otherwise let the resolver determine the value
        final ValueResolver<?> resolver = new ValueResolver<>(field, description);
        return resolver.resolve();
    }

    /**
     * Override to specify the default value depending on name
     *
     * @param key         The translation key
     * @param translation The associated translation
     * @return the default value, or null to resolve the value normally
     */
    @Nullable
    protected Object getDefaultValue(@NotNull final String key, @Nullable final String translation) {
        // Only the full key "enabled" with no translation gets a default, taken from
        // ModuleConfigInfo.isExperimental. A non-empty prefix changes the full key, so it no longer
        // matches.
        if (translation == null) {
            if (key.equals("enabled")) {
                final ModuleConfigInfo moduleInfo = this.getConfigAnnotation();
                if (moduleInfo != null) {
                    return moduleInfo.isExperimental();
                }
            }
        }

        return null;
    }

    /**
     * Loads a nested config object.
     *
     * @param field The field
     */
    private Object createNestedValue(final FieldHandle field) {
        // The nested loader receives the same translation map.
        final ConfigLoader<?> loader = ConfigFactory.INSTANCE.create(field, this.translations, field.getHint().getNestedClass());
        return loader.load();
    }

    /**
     * Validates the attributes of an object.
     *
     * @param options The options to validate.
     */
    private void validate(final Map<FieldHandle, Object> options) {
        if (options == null) {
            throw new IllegalStateException("validateObjects() called before parseObjects()");
        }
        // Validate each extracted object
        for (final Map.Entry<FieldHandle, Object> entry : options.entrySet()) {
            final FieldHandle field = entry.getKey();
            final Object value = entry.getValue();

            // Only fields with an option are validated
            if (field.getOption() == null) {
                continue;
            }

            final SettingValidator<?> validator = new SettingValidator<>(field);

            if (!validator.validate(value)) {
                // A rejected value is re-resolved with a null description, and the replacement is
                // not validated again. setValue does not change the map's structure, so iteration
                // continues.
                entry.setValue(new ValueResolver<>(entry.getKey(), null).resolve());
            }
        }
    }

    private T instantiate(final Map<FieldHandle, Object> values) {
        // Create the config instance
        try {
            // getConstructor finds only a public no-argument constructor. If there is none, it
            // becomes IllegalStateException.
            final Constructor<T> constructor = this.configClass.getConstructor();
            final T instance = constructor.newInstance();

            // Set the parsed objects
            for (final Map.Entry<FieldHandle, Object> entry : values.entrySet()) {
                // The map is a HashMap, so fields are set in no fixed order.
                entry.getKey().set(instance, entry.getValue());
            }

            return instance;
        } catch (final NoSuchMethodException exception) {
            throw new IllegalStateException("The config class has no default constructor.", exception);
        } catch (final IllegalAccessException | InstantiationException | InvocationTargetException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Nullable
    private ModuleConfigInfo getConfigAnnotation() {
        return this.configClass.getDeclaredAnnotation(ModuleConfigInfo.class);
    }

}
