/*
 * Maps each constant of an enum to a JSON string and back, using two maps that the constructor
 * fills once. resolveName reads each constant's declared field and picks its name: the EnumOption
 * key first, then the SerializedName value, and toString() otherwise. read and write only pass
 * through to readEnum and writeEnum, which look the value up in these maps, and JSON null maps to
 * a null constant both ways.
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

/**
 * Names come from OptionInfo.primaryName(), then SerializedName, then toString().
 */
public final class EnumNameAdapter<T extends Enum<T>> extends TypeAdapter<T> {

    /**
     * Lookups are exact string matches, so they are case-sensitive.
     */
    private final Map<String, T> nameToConstant = new HashMap<>();
    private final Map<T, String> constantToName = new HashMap<>();

    public EnumNameAdapter(Class<T> classOfT) {
        // With duplicate names, the later constant wins when reading, while both constants write
        // the same name.
        for (T constant : classOfT.getEnumConstants()) {
            String name = resolveName(classOfT, constant);
            this.nameToConstant.put(name, constant);
            this.constantToName.put(constant, name);
        }
    }

    public T readEnum(JsonReader in) throws IOException {
        // The null token is consumed so the reader moves past it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // An unknown name gives null rather than an error.
        return this.nameToConstant.get(in.nextString());
    }

    public void writeEnum(JsonWriter out, T value) throws IOException {
        // A null value writes JSON null. A non-null constant always has an entry, because the
        // constructor maps every constant.
        out.value(value == null ? null : this.constantToName.get(value));
    }

    private static <T> String resolveName(Class<T> rawType, T enumConstant) {
        Field field;
        try {
            // toString() must equal the declared constant name, or an IllegalStateException is
            // thrown.
            field = rawType.getDeclaredField(enumConstant.toString());
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }

        // Example: a constant that carries both EnumOption and SerializedName takes the EnumOption
        // key.
        EnumOption enumValue = field.getDeclaredAnnotation(EnumOption.class);
        if (enumValue != null) {
            return enumValue.key();
        }

        SerializedName serializedName = field.getDeclaredAnnotation(SerializedName.class);
        if (serializedName != null) {
            return serializedName.value();
        }

        return enumConstant.toString();
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        return readEnum(reader);
    }

    @Override
    public void write(JsonWriter writer, T o) throws IOException {
        writeEnum(writer, o);
    }
}
