package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * Reads a region of a texture level into a buffer. isAvailable tells whether the driver offers the
 * read at all; the reads fill the pixels buffer in the given format and type.
 */
public interface TextureSubImageBackend {
    boolean isAvailable();

    void getTextureSubImage1D(int target, int texture, int level, int xOffset, int width, int format, int type, ByteBuffer pixels);

    void getTextureSubImage2D(int target, int texture, int level, int xOffset, int yOffset, int width, int height, int format, int type, ByteBuffer pixels);

    void getTextureSubImage3D(int target, int texture, int level, int xOffset, int yOffset, int zOffset, int width, int height, int depth, int format, int type, ByteBuffer pixels);
}
