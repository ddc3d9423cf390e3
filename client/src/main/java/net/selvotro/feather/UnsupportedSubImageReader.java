/*
 * Implements TextureSubImageBackend with no state and no GL calls, ignoring every argument
 * including the pixels buffer, which is never written.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * isAvailable returns false and every read throws UnsupportedOperationException, so callers must
 * check isAvailable before reading.
 */
public class UnsupportedSubImageReader implements TextureSubImageBackend {

    @Override
    public boolean isAvailable() {
        // A constant with no context query, so the result never changes between calls.
        return false;
    }

    @Override
    public void getTextureSubImage1D(int target, int texture, int level, int xoffset, int width, int format, int type, ByteBuffer pixels) {
        // All three reads share this message, so only the stack trace shows which dimension was
        // requested.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void getTextureSubImage2D(int target, int texture, int level, int xoffset, int yoffset, int width, int height, int format, int type, ByteBuffer pixels) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void getTextureSubImage3D(int target, int texture, int level, int xoffset, int yoffset, int zoffset, int width, int height, int depth, int format, int type, ByteBuffer pixels) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
