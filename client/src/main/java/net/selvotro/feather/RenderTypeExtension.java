/*
 * Declares five feather$-prefixed queries: vertex format, primitive mode, and flags for geometry
 * consolidation, upload sorting and depth writes.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

@SuppressWarnings("unused") public interface RenderTypeExtension {
    boolean feather$canConsolidateConsecutiveGeometry();
    VertexFormat feather$format();
    PrimitiveType feather$mode();
    boolean feather$sortOnUpload();
    boolean feather$doesWriteIntoDepth();
}
