/*
 * Holds a texture handle with the pixel data to upload to it and that data's pixel format and
 * type. The buffer reference is stored as given, so its contents and position stay shared with the
 * caller.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

public class PassPayload {
    public final TextureHandle resourceKey;
    public final ByteBuffer data;
    public final PixelFormat2 layout;
    public final PixelType drawMode;

    public PassPayload(final TextureHandle resourceKey, final ByteBuffer data, final PixelFormat2 layout, final PixelType drawMode) {
        this.resourceKey = resourceKey;
        this.data = data;
        this.layout = layout;
        this.drawMode = drawMode;
    }
}
