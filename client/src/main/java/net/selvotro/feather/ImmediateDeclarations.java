/*
 * Caches one vertex declaration per VertexFormat object, creating it on first request by
 * converting the format to a VertexLayout and asking DebugFlags to build it under a name derived
 * from the format.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ImmediateDeclarations {
    private ImmediateDeclarations() {

    }

    /**
     * Keyed by identity, so two equal but distinct format objects get separate declarations. The
     * map is not synchronized.
     */
    private static final Map<VertexFormat, VertexBufferBase> declarations = new IdentityHashMap<>();

    public static VertexBufferBase getOrCreateDeclaration(VertexFormat format) {
        VertexBufferBase cached = declarations.get(format);
        if (cached != null) {
            return cached;
        }

        VertexLayout layout = VertexFormatConverter.getFeatherFormat(format);
        VertexDeclaration desc = VertexDeclaration.ofVertex(layout);

        VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration("Immediate/" + format, desc);
        declarations.put(format, decl);
        return decl;
    }

    /**
     * The switch has no default and must cover every constant of the argument's enum, so a
     * non-null argument always yields one of the two IndexType values.
     */
    public static @Nullable IndexType toIndexType(VertexFormat.class_5595 type) {
        return switch (type) {
            case field_27372 -> IndexType.UINT16;
            case field_27373 -> IndexType.UINT32;
        };
    }
}
