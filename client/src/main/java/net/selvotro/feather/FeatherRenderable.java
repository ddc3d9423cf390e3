/*
 * Queries that RenderTypeRenderer and callers read from a renderable about sorting, depth writes,
 * vertex format and mode.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface FeatherRenderable {

    boolean feather$canConsolidateConsecutiveGeometry();

    VertexFormat feather$format();

    VertexFormatHolder feather$mode();

    boolean feather$sortOnUpload();

    boolean feather$doesWriteIntoDepth();
}
