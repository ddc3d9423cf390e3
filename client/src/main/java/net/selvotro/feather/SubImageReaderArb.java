/*
 * Reads a region of one texture level into a buffer using ARB_get_texture_sub_image, which
 * addresses the texture by name, so target is never used. The 1D, 2D and 3D variants all end in
 * the same call. They fill in the missing offsets with 0 and the missing extents with 1.
 * isAvailable always returns true.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.ARBGetTextureSubImage;

public class SubImageReaderArb implements TextureSubImageBackend {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void getTextureSubImage1D(
            int target,
            int texture,
            int level,
            int xoffset,
            int width,
            int format,
            int type,
            ByteBuffer pixels
    ) {
        // A 1D read is a box of width x 1 x 1 at (xoffset, 0, 0). For example, xoffset 4 and width
        // 8 read texels 4 through 11 of the row.
        ARBGetTextureSubImage.glGetTextureSubImage(
                texture,
                level,
                xoffset,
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
    public void getTextureSubImage2D(
            int target,
            int texture,
            int level,
            int xoffset,
            int yoffset,
            int width,
            int height,
            int format,
            int type,
            ByteBuffer pixels
    ) {
        // A 2D read uses zoffset 0 and depth 1, so a 16x16 region at (0, 0) becomes the box from
        // (0, 0, 0) to (15, 15, 0).
        ARBGetTextureSubImage.glGetTextureSubImage(
                texture,
                level,
                xoffset,
                yoffset,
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
    public void getTextureSubImage3D(
            int target,
            int texture,
            int level,
            int xoffset,
            int yoffset,
            int zoffset,
            int width,
            int height,
            int depth,
            int format,
            int type,
            ByteBuffer pixels
    ) {
        // Offsets and extents pass through unchanged. The buffer's remaining bytes are handed to
        // GL as its size, so pixels must hold width*height*depth texels in the given format and
        // type.
        ARBGetTextureSubImage.glGetTextureSubImage(
                texture,
                level,
                xoffset,
                yoffset,
                zoffset,
                width,
                height,
                depth,
                format,
                type,
                pixels
        );
    }
}
