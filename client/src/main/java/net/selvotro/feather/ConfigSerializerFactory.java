package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public enum ConfigSerializerFactory {
    INSTANCE;

    /**
     * Constructs the ConfigSerializer with the correct class type using generics
     */
    public <T> ConfigSerializer<T> create(@NotNull T o) {
        // Each call creates a new serializer, with T inferred from the argument.
        return new ConfigSerializer<>(o);
    }
}
