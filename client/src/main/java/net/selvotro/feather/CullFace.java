package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

/** Describes if and which face to cull in back or front culling. */
public enum CullFace {
    /** Disables face culling. */
    NONE(-1),
    /** Skip front-faces for culling. */
    FRONT(GL11.GL_FRONT),
    /** Skip back-faces for culling. */
    BACK(GL11.GL_BACK),
    /** Skip both sides of all faces for culling. */
    FRONT_AND_BACK(GL11.GL_FRONT_AND_BACK);

    private final int glConstValue;

    CullFace(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    /**
     * NONE yields -1, which is not a GL face constant. It stands for culling off and is not a
     * value for glCullFace.
     */
    public int glValue() {
        return this.glConstValue;
    }
}
