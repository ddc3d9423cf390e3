/*
 * An immutable value describing one shader input or output: its name, its GLSL type text, its
 * direction and its layout location. equals and hashCode cover all four fields, so two entries are
 * duplicates only when every field matches.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * Info about an input or output variable in a shader
 */
public class ShaderVariableInfo {

    public enum VariableType {
        IN, OUT, INOUT
    }

    public final String name;
    public final String type; // GLSL type string (e.g. "vec3")
    /**
     * Tells inputs and outputs apart. ShaderInfoRegistry passes IN or OUT depending on which add
     * method is called.
     */
    public final VariableType varType;
    public final int location; // -1 if not specified

    public ShaderVariableInfo(String name, String type, VariableType varType, int location) {
        this.name = name;
        this.type = type;
        this.varType = varType;
        this.location = location;
    }

    /**
     * Calls name.equals and type.equals on this object, so a null name or type throws a
     * NullPointerException instead of returning false. varType is compared with == because enum
     * constants are singletons.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof ShaderVariableInfo)) return false;
        ShaderVariableInfo other = (ShaderVariableInfo) obj;
        return location == other.location &&
                name.equals(other.name) &&
                type.equals(other.type) &&
                varType == other.varType;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike, as HashSet and HashMap
        // require.
        return Objects.hash(name, type, varType, location);
    }

    @Override
    public String toString() {
        return "ShaderVariableInfo{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", varType=" + varType +
                ", location=" + location +
                '}';
    }
}
