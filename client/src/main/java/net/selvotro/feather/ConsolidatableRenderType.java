/*
 * Questions the buffer code asks a render type: whether consecutive geometry may merge, which
 * vertex format and mode it uses, and whether to sort on upload.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface ConsolidatableRenderType {
    boolean feather$canConsolidateConsecutiveGeometry();

    VertexFormat feather$format();

    VertexFormatHolder feather$mode();

    boolean feather$sortOnUpload();
}
