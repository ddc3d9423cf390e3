package net.selvotro.feather;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Sets a property to a fixed value; an empty value leaves the property unset.
 */
public final class ValueSetter<T> implements Provider2<T> {

    private final PropertyKey<T> property;
    @NotNull
    private final Optional<T> value;

    public ValueSetter(PropertyKey<T> property, @NotNull Optional<T> value) {
        this.property = property;
        this.value = value;
    }

    @Override
    public PropertyKey<T> provide() {
        return property;
    }

    @NotNull
    public Optional<T> getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ValueSetter<?> other)) return false;
        return Objects.equals(property, other.property) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, value);
    }

    @Override
    public String toString() {
        return "ValueSetter(property=" + property + ", value=" + value + ")";
    }
}
