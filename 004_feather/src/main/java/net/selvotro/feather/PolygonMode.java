/*
 * Maps polygon rasterization modes to GL11 constants, returned by glValue for OpenGL calls.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

public enum PolygonMode {
    FILL(GL11.GL_FILL),
    LINE(GL11.GL_LINE),
    POINT(GL11.GL_POINT);

    private final int glConstValue;

    PolygonMode(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    public int glValue() {
        return this.glConstValue;
    }
}
