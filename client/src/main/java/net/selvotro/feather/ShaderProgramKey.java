/*
 * Identifies a shader program by its vertex format, a resource location resolved from a shader
 * path, and a map of defines. The hash is computed once in the constructor. equals compares the
 * same three fields, which keeps the two consistent and makes the key usable in hash maps and
 * sets. The deprecated accessors and factory are aliases for the plain ones.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2960;

public class ShaderProgramKey {
    private final VertexFormat format;
    private final class_2960 location;
    private final Map<String, String> defines;
    private final int hash;

    public static ShaderProgramKey create(VertexFormat format, String shaderPath) {
        var location = Identifiers.wishId(shaderPath);
        // Uses an empty define map, so the key equals one made by the three-argument create with
        // Map.of().
        return new ShaderProgramKey(format, location, Map.of());
    }

    public static ShaderProgramKey create(VertexFormat format, String shaderPath, Map<String, String> defines) {
        var location = Identifiers.wishId(shaderPath);
        return new ShaderProgramKey(format, location, defines);
    }

    @Deprecated
    public static ShaderProgramKey createLegacy(VertexFormat format, String shaderPath) {
        // Gives the same result as create(format, shaderPath).
        return ShaderProgramKey.create(format, shaderPath);
    }

    protected ShaderProgramKey(VertexFormat format, class_2960 shaderLocation, Map<String, String> defines) {
        this.format = format;
        this.location = shaderLocation;

        // Don't want someone else modifying this as it would change the hash
        this.defines = Collections.unmodifiableMap(new HashMap<>(defines));

        // A null format contributes 0 to the hash. The location is dereferenced here, so a null
        // location throws.
        this.hash = FunctionUtils.hashIntArray(new int[] {
            format != null ? format.hashCode() : 0,
            location.hashCode(),
            this.defines.hashCode()
        });
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // Compares the same fields the hash is built from, so equal keys always share a hash.
        if (obj instanceof ShaderProgramKey other) {
            return Objects.equals(this.format, other.format)
                && Objects.equals(this.location, other.location)
                && Objects.equals(this.defines, other.defines);
        }

        return false;
    }

    public VertexFormat getFormat() {
        return this.format;
    }

    public class_2960 getLocation() {
        return this.location;
    }

    public Map<String, String> getDefines() {
        return this.defines;
    }

    //------------------------ Deprecated ------------------------//
    @Deprecated
    public class_2960 getLocationId() {
        return this.location;
    }

    @Deprecated
    public class_2960 getLocationName() {
        return this.location;
    }

    @Override
    public String toString() {
        // With no defines the string is just the location. Otherwise the location is followed by a
        // space and the map's own toString form, for example "ns:path {A=1}".
        if (this.defines.isEmpty()) {
            return this.location.toString();
        }

        return this.location.toString() + " " + this.defines;
    }

}
