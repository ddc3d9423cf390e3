package net.selvotro.feather;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

/**
 * The static, argument-free method that lists the values a setting may take, and the type of
 * those values.
 */
public class AllowedValuesSource {
    @NotNull
    private final Method method;
    @NotNull
    private final Class<?> valueType;

    public AllowedValuesSource(@NotNull Method method, @NotNull Class<?> valueType) {
        this.method = method;
        this.valueType = valueType;
    }

    @NotNull
    public Method getMethod() {
        return this.method;
    }

    @NotNull
    public Class<?> getValueType() {
        return this.valueType;
    }
}
