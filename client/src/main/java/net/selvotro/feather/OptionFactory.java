/*
 * Static factory overloads that build PropertyKey instances for an owner type and a name; the
 * shorter overloads pass false for inherits and null for the validator, and the last two build the
 * StyledPropertyMetadata from a default value through its builder.
 */
package net.selvotro.feather;

import java.util.Optional;
import java.util.function.Predicate;

public final class OptionFactory {
    /**
     * Private constructor, so only the static methods are used.
     */
    private OptionFactory() {}

    public static <TOwner extends Element2, T> PropertyKey<T> create(Class<TOwner> ownerType, String name, StyledPropertyMetadata<T> metadata) {
        return new PropertyKey<>(name, ownerType, metadata, false, null);
    }

    public static <TOwner extends Element2, T> PropertyKey<T> create(Class<TOwner> ownerType, String name, StyledPropertyMetadata<T> metadata, boolean inherits) {
        return new PropertyKey<>(name, ownerType, metadata, inherits, null);
    }

    public static <TOwner extends Element2, T> PropertyKey<T> create(Class<TOwner> ownerType, String name, StyledPropertyMetadata<T> metadata, boolean inherits, Predicate<T> validate) {
        return new PropertyKey<>(name, ownerType, metadata, inherits, validate);
    }

    public static <TOwner extends Element2, T> PropertyKey<T> create(Class<TOwner> ownerType, String name, T defaultValue) {
        // A plain value goes to withDefault, while the Optional overload below hands its Optional
        // to defaultValue instead.
        return new PropertyKey<>(name, ownerType, StyledPropertyMetadata.<T>builder().withDefault(defaultValue).build(), false, null);
    }

    public static <TOwner extends Element2, T> PropertyKey<T> create(Class<TOwner> ownerType, String name, Optional<T> defaultValue) {
        return new PropertyKey<>(name, ownerType, StyledPropertyMetadata.<T>builder().defaultValue(defaultValue).build(), false, null);
    }
}
