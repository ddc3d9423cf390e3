/*
 * Immutable key that identifies a shader variant by its vertex format, resource identifier and
 * preprocessor defines. The defines are copied into an unmodifiable map and the hash is computed
 * once, so later changes to the caller's map affect neither. The vertex format may be null. The
 * identifier must be non-null because its hashCode is called in the constructor.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2960;

public class ShaderKey {

    private final VertexFormat vertexFormat;
    private final class_2960 id;
    private final Map<String, String> defines;

    private final int hash;

    public static ShaderKey create(VertexFormat vertexFormat, String shaderId) {
        // Turns the string path into the identifier type through Identifiers.fromPath.
        final class_2960 id = Identifiers.fromPath(shaderId);
        return new ShaderKey(vertexFormat, id, Map.of());
    }

    public static ShaderKey create(VertexFormat vertexFormat, String shaderId, Map<String, String> defines) {
        final class_2960 id = Identifiers.fromPath(shaderId);
        return new ShaderKey(vertexFormat, id, defines);
    }

    @Deprecated
    public static ShaderKey createLegacy(VertexFormat vertexFormat, String shaderId) {
        return ShaderKey.create(vertexFormat, shaderId);
    }

    protected ShaderKey(VertexFormat vertexFormat, class_2960 id, Map<String, String> defines) {
        this.vertexFormat = vertexFormat;
        this.id = id;
        // Copied so that the fixed hash and equals stay consistent.
        this.defines = Collections.unmodifiableMap(new HashMap<>(defines));

        // A null vertex format contributes 0 to the hash.
        this.hash = Objects.hash(
                vertexFormat != null ? vertexFormat.hashCode() : 0,
                this.id.hashCode(),
                this.defines.hashCode()
        );
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // Compares all three fields directly without checking the cached hash first.
        if (obj instanceof ShaderKey other) {
            return Objects.equals(this.vertexFormat, other.vertexFormat)
                    && Objects.equals(this.id, other.id)
                    && Objects.equals(this.defines, other.defines);
        }

        return false;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public class_2960 getId() {
        return id;
    }

    public Map<String, String> getDefines() {
        return defines;
    }

    /**
     * This and getProgramId both return the same identifier as getId.
     */
    @Deprecated
    public class_2960 getShaderId() {
        return this.id;
    }

    @Deprecated
    public class_2960 getProgramId() {
        return this.id;
    }

    /**
     * The defines are appended only when there are any, for example "ns:path {A=1}".
     */
    @Override
    public String toString() {
        if (defines.isEmpty()) {
            return id.toString();
        } else {
            return id.toString() + " " + defines;
        }
    }
}
