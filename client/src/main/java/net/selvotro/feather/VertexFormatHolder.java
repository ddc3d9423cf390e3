/*
 * Wraps one VertexFormat.class_5596 value, readable both through the public final field and
 * through getVertexFormat.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public class VertexFormatHolder {

    public final VertexFormat.class_5596 vertexFormat;

    public VertexFormatHolder(VertexFormat.class_5596 vertexFormat) {
        this.vertexFormat = vertexFormat;
    }

    public VertexFormat.class_5596 getVertexFormat() {
        return this.vertexFormat;
    }
}
