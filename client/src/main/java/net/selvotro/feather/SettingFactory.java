/*
 * Enum singleton that creates SettingOption instances. Both public overloads feed the private
 * create: the Class overload passes no field, and the PropertyBinding overload takes its type from
 * the bound field's declared type. The private method normalizes the prefix. It then returns a
 * HudPlacementConfigParser for AnchoredPosition types, which requires a field, and a plain
 * SettingOption for everything else.
 */
package net.selvotro.feather;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SettingFactory {
    INSTANCE;

    public <T> SettingOption<T> create(
            @NotNull Class<T> type,
            @Nullable Map<String, String> nameToValue,
            @Nullable String prefix
    ) {
        // Passes a null field, so an AnchoredPosition type given here always ends in the
        // IllegalArgumentException below.
        return this.create(type, nameToValue, prefix, null);
    }

    public <T> SettingOption<T> create(
            @NotNull PropertyBinding field,
            @Nullable Map<String, String> nameToValue,
            @Nullable String prefix
    ) {
        // T is taken from the reflected field type through an unchecked cast, so the caller's T is
        // not checked.
        return this.create((Class<T>) field.getField().getType(), nameToValue, prefix, field);
    }

    private <T> SettingOption<T> create(
            @NotNull Class<T> type,
            @Nullable Map<String, String> nameToValue,
            @Nullable String prefix,
            @Nullable PropertyBinding field
    ) {
        // Example: "hud" becomes "hud:", while null or "" become "" with no separator.
        String prefixWithColumn = prefix == null || prefix.isEmpty() ? "" : prefix + ":";

        if (AnchoredPosition.class.isAssignableFrom(type)) {
            if (field == null) {
                throw new IllegalArgumentException("Field cannot be null for HUDElementSubconfig");
            }

            return (SettingOption<T>) new HudPlacementConfigParser<AnchoredPosition>(
                    (Class<AnchoredPosition>) type,
                    nameToValue,
                    prefixWithColumn,
                    field
            );
        }

        return new SettingOption<>(type, nameToValue, prefixWithColumn);
    }
}
