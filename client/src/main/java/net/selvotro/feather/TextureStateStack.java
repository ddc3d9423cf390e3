package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

/**
 * The TEXTURE_BINDING slot of GlStateStack: onStart saves the bound 2D texture, onStop binds the
 * saved one again. Nested frames each push their own value.
 */
public class TextureStateStack implements Lifecycle2 {

    private final int[] savedTextures = new int[GlStateStack.MAX_DEPTH];
    private int size;

    @Override
    public void onStart() {
        this.savedTextures[this.size++] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
    }

    @Override
    public void onStop() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.savedTextures[--this.size]);
    }
}
