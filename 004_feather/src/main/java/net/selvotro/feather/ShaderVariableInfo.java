/*
 * Holds a declared shader variable's name, type text, direction and location in public final
 * fields. Equality and hashing are value-based over all four fields.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * Immutable class for shader variable info.
 */
public class ShaderVariableInfo {
    public final String name, type;
    public final VarType varType;
    public final int location;

    public ShaderVariableInfo(String name, String type, VarType varType, int location) {
        this.name = name;
        this.type = type;
        this.varType = varType;
        this.location = location;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ShaderVariableInfo)) return false;
        ShaderVariableInfo other = (ShaderVariableInfo) obj;
        // name and type are dereferenced here, so both must be non-null. Location is compared
        // first, as the cheapest test.
        return this.location == other.location && this.name.equals(other.name) && this.type.equals(other.type) && this.varType == other.varType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects land in the same
        // HashSet bucket.
        return Objects.hash(name, type, varType, location);
    }

    @Override
    public String toString() {
        return "ShaderVariableInfo{" + "name='" + name + '\'' + ", type='" + type + '\'' + ", varType=" + varType + ", location=" + location + '}';
    }

    public enum VarType {
        IN, OUT, INOUT
    }
}
