package net.selvotro.feather;

import org.lwjgl.opengl.GL14;

/**
 * The blend equation, how to combine the source and destination colors. The source color is the
 * incoming fragment's RGB color and the destination color is the current RGB color in the color
 * buffer.
 */
public enum BlendEquation {
    /** Adds the weighted source and destination colors. */
    ADD(GL14.GL_FUNC_ADD);

    private final int glConstValue;

    BlendEquation(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    /**
     * Returns the OpenGL constant to pass to glBlendEquation, which is always GL_FUNC_ADD here.
     */
    public int glValue() {
        return glConstValue;
    }
}
