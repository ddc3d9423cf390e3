/*
 * Turns a bound property and its value into a key/value string entry, using the converter
 * TypeAdapters returns for the property's type.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SerializedField<T> {
    @NotNull
    private final PropertyBinding fieldInfo;
    @NotNull
    private final ValueConverter<T> serializer;
    @NotNull
    private final T value;

    public SerializedField(@NotNull PropertyBinding field, @NotNull T input) {
        this.fieldInfo = field;
        // Looked up once here; an unsupported type throws IllegalArgumentException, so toEntry
        // always has a converter.
        this.serializer = TypeAdapters.getAdapter((Class<T>) field.getType());
        if (this.serializer == null) {
            throw new IllegalArgumentException("Type " + field.getType().getName() + " (" + field + ") not supported");
        }
        this.value = input;
    }

    @NotNull
    public Map.Entry<String, String> toEntry() {
        String name = this.fieldInfo.getValue().key();
        String serialized = this.serializer.serialize(this.value);

        // Nested key "hud" with key "scale" gives "hud:scale"; a null or empty nested key leaves
        // just "scale".
        String prefix;
        if (this.fieldInfo.getNested() != null) {
            prefix = this.fieldInfo.getNested().key().isEmpty() ?
                "" :
                this.fieldInfo.getNested().key() + ":";
        } else {
            prefix = "";
        }

        return Maps.immutableEntry(prefix + name, serialized);
    }
}
