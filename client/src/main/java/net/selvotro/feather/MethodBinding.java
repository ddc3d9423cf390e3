/*
 * Immutable holder pairing a config entry with a reflective Type and a Method. All three are
 * required and are fixed at construction.
 */
package net.selvotro.feather;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class MethodBinding {

    @NotNull
    private final ConfigEntry2 target;
    @NotNull
    private final Type type;
    @NotNull
    private final java.lang.reflect.Method method;

    /**
     * Stores the given references as they are; no copying or checks are done here.
     */
    public MethodBinding(@NotNull ConfigEntry2 entry, @NotNull Type type, @NotNull java.lang.reflect.Method method) {
        this.target = entry;
        this.type = type;
        this.method = method;
    }

    @NotNull
    public ConfigEntry2 getTarget() {
        return target;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    @NotNull
    public java.lang.reflect.Method getMethod() {
        return method;
    }

}
