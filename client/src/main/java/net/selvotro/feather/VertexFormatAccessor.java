/*
 * Exposes a format holder's underlying VertexFormat, its attached writer and a reset hook;
 * VertexBuilder.end2 reaches the first two by casting the builder.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface VertexFormatAccessor {

    VertexFormat feather$getMinecraftFormat();

    VertexBuilder.FormatWriter feather$getFormatImplementation();

    void feather$reset();

}
