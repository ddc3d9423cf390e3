package net.selvotro.feather;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Reads and writes Guava's immutable collections through the adapters of the matching mutable
 * ones ({@link List}, {@link Set}, {@link Map}), copying the result into the immutable type.
 * Gson has no constructor for these on its own.
 */
public class ImmutableTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> raw = type.getRawType();
        if (raw == ImmutableList.class) {
            return copying(gson, type, List.class, value -> ImmutableList.copyOf((List<?>) value));
        }
        if (raw == ImmutableSet.class) {
            return copying(gson, type, Set.class, value -> ImmutableSet.copyOf((Set<?>) value));
        }
        if (raw == ImmutableMap.class) {
            return copying(gson, type, Map.class, value -> ImmutableMap.copyOf((Map<?, ?>) value));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> TypeAdapter<T> copying(Gson gson, TypeToken<T> type, Class<?> mutable, Function<Object, Object> copy) {
        // The type arguments carry over, so ImmutableList<Foo> is read as List<Foo>.
        final TypeToken<?> mutableType = type.getType() instanceof ParameterizedType parameterized
                ? TypeToken.getParameterized(mutable, parameterized.getActualTypeArguments())
                : TypeToken.get(mutable);
        final TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getAdapter(mutableType);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                final Object value = delegate.read(in);
                return value == null ? null : (T) copy.apply(value);
            }
        };
    }
}
