/*
 * Builds ConfigLoader instances, normalizing the prefix and choosing a HudElementConfigLoader when
 * the target class is a HudElement subtype. Both public overloads go through one private method.
 * Only the FieldInfo overload passes the field that the HUD loader needs, so calling the Class
 * overload with a HudElement class throws.
 */
package net.selvotro.feather;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for building the ConfigLoader for the right class.
 */
public enum ConfigLoaderFactory {
    INSTANCE;

    /**
     * Constructs the ConfigLoader with the correct class type using generics
     */
    public <T> ConfigLoader<T> create(@NotNull Class<T> clazz, @Nullable Map<String, String> values, @Nullable String prefix) {
        return create(clazz, values, prefix, null);
    }

    public <T> ConfigLoader<T> create(@NotNull FieldInfo field, @Nullable Map<String, String> values, @Nullable String prefix) {
        //noinspection unchecked
        return (ConfigLoader<T>) create(field.getField().getType(), values, prefix, field);
    }

    private <T> ConfigLoader<T> create(@NotNull Class<T> clazz, @Nullable Map<String, String> values, @Nullable String prefix, @Nullable FieldInfo field) {
        // A non-empty prefix gets a colon appended, so "mod" becomes "mod:", while null and ""
        // both become "".
        if (prefix == null || prefix.isEmpty()) prefix = "";
        else prefix += ":";
        if (HudElement.class.isAssignableFrom(clazz)) {
            if (field == null) {
                throw new IllegalArgumentException("Field cannot be null for HUDElementSubconfig");
            }
            //noinspection unchecked,rawtypes
            return new HudElementConfigLoader(clazz, values, prefix, field);
        }
        return new ConfigLoader<>(clazz, values, prefix);
    }
}
