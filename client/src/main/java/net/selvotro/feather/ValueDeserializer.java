package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Turns one stored string into a value of the target type with the adapter {@link TypeAdapters}
 * holds for it.
 */
public class ValueDeserializer<T> {
    @NotNull
    private final Class<T> target;
    @NotNull
    private final String value;

    public ValueDeserializer(@NotNull Class<T> target, @NotNull String value) {
        this.target = target;
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException when no adapter exists for the type.
     */
    @NotNull
    public T deserialize() {
        ValueConverter<T> adapter = TypeAdapters.getAdapter(this.target);
        if (adapter == null) {
            throw new IllegalArgumentException("Type " + this.target.getName() + " not supported");
        }

        return adapter.deserialize(this.value, this.target);
    }
}
