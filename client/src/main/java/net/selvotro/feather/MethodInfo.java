/*
 * Immutable holder linking a reflected Method to the ConfigKey that owns it and a reflective Type;
 * all three are required at construction and returned unchanged by the getters.
 */
package net.selvotro.feather;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class MethodInfo {
    @NotNull private final ConfigKey owner;
    @NotNull private final Type type;
    @NotNull private final Method method;

    public MethodInfo(@NotNull ConfigKey owner, @NotNull Type type, @NotNull Method method) {
        this.owner = owner;
        this.type = type;
        this.method = method;
    }

    @NotNull
    public ConfigKey getOwner() {
        return owner;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    @NotNull
    public Method getMethod() {
        return method;
    }

}
