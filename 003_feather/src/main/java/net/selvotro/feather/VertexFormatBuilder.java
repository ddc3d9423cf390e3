/*
 * Wraps VertexFormat.Builder with chainable add and padding calls; build creates the format and
 * then registers it with the given writer through VertexBuilder.bindFormat, pairing each built
 * format with its writer.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public class VertexFormatBuilder {
    private final VertexFormat.Builder builder = VertexFormat.builder();

    public VertexFormatBuilder add(String name, VertexFormatElement element) {
        builder.add(name, element);
        return this;
    }

    public VertexFormatBuilder padding() {
        builder.padding(1);
        return this;
    }

    public VertexFormat build(VertexBuilder.FormatWriter writer) {
        VertexFormat format = builder.build();
        VertexBuilder.bindFormat(format, writer);
        return format;
    }
}
