package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Feather: Gives access to the Minecraft {@link VertexFormat} of a buffer and its registered format implementation.
 */
public interface FormatAccessor {
    VertexFormat feather$getMinecraftFormat();
    /**
     * Null means nothing is bound; VertexBuilder.finish then throws.
     */
    VertexBuilder.FormatWriter feather$getFormatImplementation();
    void feather$reset();
}
