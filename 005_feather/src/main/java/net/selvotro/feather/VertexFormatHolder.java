package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Interface for holding a custom vertex format implementation.
 *
 * <p>This interface provides methods for getting the custom vertex format implementation
 * and the associated Minecraft vertex format, as well as resetting the holder.</p>
 *
 */
public interface VertexFormatHolder {

    /**
     * Returns the Minecraft's vertex format that is associated to the custom implementation.
     *
     * @return The Minecraft's vertex format associated with the custom format.
     */
    VertexFormat feather$getMinecraftFormat();

    /**
     * Returns the custom vertex format implementation.
     *
     * @return The custom vertex format implementation.
     */
    VertexBuilder.VertexWriter feather$getFormatImplementation();

    /**
     * Resets this holder.
     */
    void feather$reset();
}
