/*
 * Wraps a single VertexFormat.class_5596 value in an object that exposes it through a public final
 * field and a getter.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public class VertexFormatHolder {
    public final VertexFormat.class_5596 format;

    public VertexFormatHolder(VertexFormat.class_5596 format) {
        this.format = format;
    }

    public VertexFormat.class_5596 getFormat() {
        return format;
    }
}
