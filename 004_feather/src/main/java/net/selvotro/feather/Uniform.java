/*
 * Pairs a uniform's name with its UniformType. Equality and hashing use both fields, so instances
 * work as keys and set members.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * Represent the structure of a Uniform. It is immutable.
 */
public class Uniform {
    public final String name;
    public final UniformType type;

    public Uniform(String name, UniformType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Builds a new ShaderVariable from the same name and type on each call.
     */
    public ShaderVariable toVariable() {
        return new ShaderVariable(name, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Uniform)) return false;
        Uniform uniform = (Uniform) o;
        // type is compared with ==, by reference, while name is compared by value.
        return name.equals(uniform.name) && type == uniform.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
