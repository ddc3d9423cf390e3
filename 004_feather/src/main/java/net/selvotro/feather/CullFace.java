/*
 * Maps face-culling choices to GL11 face constants; NONE holds -1, which is not a GL face
 * constant.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;

public enum CullFace {

    NONE(-1),
    FRONT(GL11.GL_FRONT),
    BACK(GL11.GL_BACK),
    FRONT_AND_BACK(GL11.GL_FRONT_AND_BACK);

    private final int glConstValue;

    CullFace(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    public int glValue() {
        return this.glConstValue;
    }
}
