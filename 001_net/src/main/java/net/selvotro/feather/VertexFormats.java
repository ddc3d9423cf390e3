/*
 * Re-exposes five vertex format elements from the blaze3d vertex library as constants in this
 * package; each field holds the library's own instance.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormatElement;

public class VertexFormats {
    public static final VertexFormatElement POSITION = VertexFormatElement.POSITION;
    public static final VertexFormatElement UV0 = VertexFormatElement.UV0;
    public static final VertexFormatElement UV2 = VertexFormatElement.UV2;
    public static final VertexFormatElement NORMAL = VertexFormatElement.NORMAL;
    public static final VertexFormatElement COLOR = VertexFormatElement.COLOR;
}
