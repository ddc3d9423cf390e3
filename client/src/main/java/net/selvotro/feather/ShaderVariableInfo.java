/*
 * Immutable value holding a shader variable's name, type text, direction and location. equals and
 * hashCode both cover all four fields, so equal instances match as keys in hash-based collections.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * Represents information about a shader variable.
 */
public class ShaderVariableInfo {

    public  final String name;
	public final String type;
	public final ShaderVariableType varType;
	public final int location;

	public enum ShaderVariableType {
		IN,
		OUT,
		INOUT
	}

	public ShaderVariableInfo(String name, String type, ShaderVariableType varType, int location) {
		this.name = name;
		this.type = type;
		this.varType = varType;
		this.location = location;
	}

	// Standard equals, hashCode, and toString methods for data class
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ShaderVariableInfo that)) return false;
        // name and type are dereferenced directly here, so equals needs both to be non-null; the
        // int location is compared first, so a location mismatch ends the check before any string
        // comparison.
        return location == that.location && name.equals(that.name) && type.equals(that.type) && varType == that.varType;
    }

	@Override
	public int hashCode() {
		return Objects.hash(name, type, varType, location);
	}

	@Override
	public String toString() {
		return "ShaderVariableInfo{name='" + name + "', type='" + type + "', varType=" + varType + ", location=" + location + "}";
	}
}
