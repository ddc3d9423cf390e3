/*
 * Maps blend equations to OpenGL constants; ADD, backed by GL14.GL_FUNC_ADD, is the only value.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL14;

public enum BlendEquation {

    ADD(GL14.GL_FUNC_ADD);

    private final int glConstValue;

    BlendEquation(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    public int glValue() {
        return this.glConstValue;
    }
}
