/*
 * Reads a box of texels out of a texture into a ByteBuffer with glGetTextureSubImage, which takes
 * the texture name directly, so the target argument is never used. The 1D and 2D variants fill the
 * unused dimensions with offset 0 and size 1, so every read becomes a 3D box call.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.ARBGetTextureSubImage;

public class ArbGetTextureSubImageBackend implements TextureSubImageBackend {

    @Override
    public boolean isAvailable() {
        // Reports availability without querying the context.
        return true;
    }

    @Override
    public void getTextureSubImage1D(int target, int texture, int level, int xOffset, int width, int format, int type, ByteBuffer pixels) {
        // Example: a 1D read of width 16 at xOffset 4 becomes the box x 4..19, y 0, z 0, with size
        // 16x1x1.
        ARBGetTextureSubImage.glGetTextureSubImage(
            texture,
            level,
            xOffset,
            0,
            0,
            width,
            1,
            1,
            format,
            type,
            pixels
        );
    }

    @Override
    public void getTextureSubImage2D(int target, int texture, int level, int xOffset, int yOffset, int width, int height, int format, int type, ByteBuffer pixels) {
        ARBGetTextureSubImage.glGetTextureSubImage(
            texture,
            level,
            xOffset,
            yOffset,
            0,
            width,
            height,
            1,
            format,
            type,
            pixels
        );
    }

    @Override
    public void getTextureSubImage3D(int target, int texture, int level, int xOffset, int yOffset, int zOffset, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        ARBGetTextureSubImage.glGetTextureSubImage(
            texture,
            level,
            xOffset,
            yOffset,
            zOffset,
            width,
            height,
            depth,
            format,
            type,
            pixels
        );
    }
}
