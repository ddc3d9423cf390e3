/*
 * Mutable holder for three GL format values plus a level that defaults to 1 and is changed in
 * place by the chainable withLevel.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

public class TextureFormat2 {


    public TextureFormat2(int internalFormat, int format, int type) {
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
    }

    /**
     * These initializers run before the constructor body, so the constructor's arguments always
     * replace the first three defaults.
     */
    public int internalFormat = GL11.GL_RGBA8;

    public int format = GL11.GL_RGBA;

    public int type = GL11.GL_UNSIGNED_BYTE;

    public int level = 1;

    public TextureFormat2 withLevel(int level) {
        this.level = level;
        return this;
    }
}
