package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Writes an {@link ObservedValue} as its current value and reads the value back into a new
 * {@link ObservedValue}. A raw ObservedValue is handled as ObservedValue&lt;Object&gt;.
 */
public class ReactivePropertyAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() != ObservedValue.class) {
            return null;
        }
        final Type valueType = type.getType() instanceof ParameterizedType parameterized
                ? parameterized.getActualTypeArguments()[0]
                : Object.class;
        final TypeAdapter<Object> valueAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(valueType));
        return (TypeAdapter<T>) new TypeAdapter<ObservedValue<Object>>() {
            @Override
            public void write(JsonWriter out, ObservedValue<Object> property) throws IOException {
                if (property == null) {
                    out.nullValue();
                    return;
                }
                valueAdapter.write(out, property.get());
            }

            @Override
            public ObservedValue<Object> read(JsonReader in) throws IOException {
                // ObservedValue holds no null, so a JSON null leaves the field null.
                final Object value = valueAdapter.read(in);
                return value == null ? null : new ObservedValue<>(value);
            }
        }.nullSafe();
    }
}
