/*
 * A Gson adapter that converts enum constants to and from JSON strings. The name for each constant
 * is built once, in the constructor. That name is the constant's FieldLabel name if present,
 * otherwise its @SerializedName value, otherwise its toString().
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class EnumAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    /**
     * Two maps allow lookup in both directions. Constants are visited in declaration order, so if
     * two constants share a name, valueByName keeps the later one.
     */
    private final Map<String, T> valueByName = new HashMap<>();
    private final Map<T, String> nameByValue = new HashMap<>();

    public EnumAdapter(Class<T> clazz) {
        for (T constant : clazz.getEnumConstants()) {
            String name = serializedName(clazz, constant);
            valueByName.put(name, constant);
            nameByValue.put(constant, name);
        }
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // A string that matches no name yields null rather than an error.
        return valueByName.get(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        // A null value is written as JSON null; writing a null String through JsonWriter produces
        // a null token.
        writer.value(value == null ? null : nameByValue.get(value));
    }

    private static <T> String serializedName(Class<T> type, T rec) {
        Field field;
        try {
            // Finds the field by toString(). If an enum overrides toString so that it no longer
            // equals the constant's name, no such field exists and the constructor fails with
            // IllegalStateException.
            field = type.getDeclaredField(rec.toString());
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        FieldLabel fieldLabel = field.getDeclaredAnnotation(FieldLabel.class);
        if (fieldLabel != null) {
            return fieldLabel.name();
        }
        SerializedName serializedName = field.getDeclaredAnnotation(SerializedName.class);
        if (serializedName != null) {
            return serializedName.value();
        }
        return rec.toString();
    }
}
