/*
 * Reports texture sub-image reads as unavailable: isAvailable returns false, and each of the 1D,
 * 2D and 3D reads throws UnsupportedOperationException without touching pixels. A caller that
 * needs a partial read must check isAvailable first, or it gets the exception.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

public class UnsupportedTextureSubImageBackend implements TextureSubImageBackend {

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void getTextureSubImage1D(int target, int texture, int level, int xOffset, int width, int format, int type, ByteBuffer pixels) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void getTextureSubImage2D(int target, int texture, int level, int xOffset, int yOffset, int width, int height, int format, int type, ByteBuffer pixels) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void getTextureSubImage3D(int target, int texture, int level, int xOffset, int yOffset, int zOffset, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
