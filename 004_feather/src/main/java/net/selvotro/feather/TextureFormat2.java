/*
 * Mutable, public-field holder for a GL internal format, pixel format and pixel type, plus an
 * unpack alignment that defaults to 1.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_RGBA8;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;

public class TextureFormat2 {
    public int internalFormat = GL_RGBA8;

    public int format = GL_RGBA;

    public int type = GL_UNSIGNED_BYTE;

    public int unpackAlignment = 1;

    public TextureFormat2(int internalFormat, int format, int type) {
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
    }

    /**
     * Changes this instance and returns it, so chained calls never make a copy.
     */
    public TextureFormat2 withUnpackAlignment(int unpackAlignment) {
        this.unpackAlignment = unpackAlignment;
        return this;
    }
}
