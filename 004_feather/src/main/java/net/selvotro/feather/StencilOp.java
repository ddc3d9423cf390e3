/*
 * Maps stencil update operations to GL constants. The clamping increment and decrement come from
 * GL11, while the wrapping variants need GL14's GL_INCR_WRAP and GL_DECR_WRAP.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public enum StencilOp {

    KEEP(GL11.GL_KEEP),
    ZERO(GL11.GL_ZERO),
    REPLACE(GL11.GL_REPLACE),
    INCREMENT_AND_CLAMP(GL11.GL_INCR),
    DECREMENT_AND_CLAMP(GL11.GL_DECR),
    INVERT(GL11.GL_INVERT),
    INCREMENT_AND_WRAP(GL14.GL_INCR_WRAP),
    DECREMENT_AND_WRAP(GL14.GL_DECR_WRAP);

    private final int glConstValue;

    StencilOp(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    public int glValue() {
        return this.glConstValue;
    }
}
