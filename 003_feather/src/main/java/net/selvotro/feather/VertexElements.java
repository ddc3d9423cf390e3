/*
 * Re-exposes five vertex format elements from VertexFormatElement under local constant names, so
 * callers can reach them through this class.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormatElement;

public class VertexElements {
    
    public static final VertexFormatElement POSITION = VertexFormatElement.POSITION;
    public static final VertexFormatElement UV0 = VertexFormatElement.UV0;
    public static final VertexFormatElement UV2 = VertexFormatElement.UV2;
    public static final VertexFormatElement NORMAL = VertexFormatElement.NORMAL;
    public static final VertexFormatElement COLOR = VertexFormatElement.COLOR;
}
