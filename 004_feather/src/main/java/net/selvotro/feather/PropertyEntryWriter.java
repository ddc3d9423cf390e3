package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PropertyEntryWriter<T> {
    private final @NotNull FieldInfo property;
    private final @NotNull ValueConverter<T> converter;
    private final @NotNull T value;

    /**
     * Writes a property field and its value into a key / value pair.
     * @param property The property that this property writes.
     * @param value The value of this property.
     */
    public PropertyEntryWriter(@NotNull FieldInfo property, @NotNull T value) {
        this.property = property;
        //noinspection unchecked
        this.converter = ConverterRegistry.findConverter((Class<T>) property.getWrapperType());
        if (converter == null) {
            throw new IllegalArgumentException("Type " + property.getWrapperType().getName() + " (" + property + ") not supported");
        }
        this.value = value;
    }

    /**
     * Convert the property and the value into a key / value pair.
     */
    public @NotNull Map.Entry<String, String> toEntry() {
        String key = property.getLocalization().getKey();
        String value = converter.serialize(this.value);
        String prefix;
        if (property.getSubconfig() != null) {
            // A group prefix is added here only when the field itself is a subconfig. Plain fields
            // get none, and ConfigSerializer adds the group prefixes for nested values.
            prefix = property.getSubconfig().getGroupName().isEmpty() ? "" : property.getSubconfig().getGroupName() + ":";
        } else {
            prefix = "";
        }
        return Maps.immutableEntry(prefix + key, value);
    }
}
