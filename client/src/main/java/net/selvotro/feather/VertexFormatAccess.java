/*
 * Accessor interface with feather$-prefixed methods for a Minecraft VertexFormat, its format
 * implementation consumer and a reset.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface VertexFormatAccess {

    VertexFormat feather$getMinecraftFormat();

    VertexData.FormatEndConsumer feather$getFormatImplementation();

    void feather$reset();

}
