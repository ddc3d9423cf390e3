/*
 * Wraps VertexFormat.Builder in a fluent builder, where addPadding adds one unit of padding. build
 * creates the format and binds the given implementation through VertexData before returning it, so
 * callers receive a format that is already bound.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

/**
 * Helper class for creating vertex formats and binding them to an implementation.
 */
public class VertexFormatBuilder {
    private final VertexFormat.Builder builder = VertexFormat.builder();

    public VertexFormatBuilder add(String name, VertexFormatElement element) {
        this.builder.add(name, element);
        return this;
    }
    public VertexFormatBuilder addPadding() {
        this.builder.padding(1);
        return this;
    }

    public VertexFormat build(VertexData.FormatEndConsumer implementation) {
        VertexFormat result = this.builder.build();
        VertexData.bindFormatImplementation(result, implementation);
        return result;
    }
}
