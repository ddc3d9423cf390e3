package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

/**
 * Describes how the vertices should be interpreted as. <code>POINT</code> for the vertices are just
 * points, <code>LINE</code> for the array to be filled with the lines between the vertices, and
 * <code>FILL</code> for the polygon to be filled.
 */
public enum PolygonMode {
    /** Fill the polygon in between the vertices. */
    FILL(GL11.GL_FILL),
    /** Draw a line for every edge of the polygon. */
    LINE(GL11.GL_LINE),
    /** Only draw points at the vertices of the polygon. */
    POINT(GL11.GL_POINT);

    private final int glConstValue;

    PolygonMode(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    /**
     * Returns the GL constant for glPolygonMode. PolygonState.Builder starts at FILL, so LINE and
     * POINT apply only when set explicitly.
     */
    public int glValue() {
        return this.glConstValue;
    }
}
