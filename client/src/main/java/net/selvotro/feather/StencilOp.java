package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * The stencil test, there are many different operations. First we have the stencil fail operation
 * which is the operation to be performed when the stencil test fails.
 *
 * <p>Then we have the depth fail operation: the operation to be performed when the stencil test
 * succeeds, but the depth test fails.
 *
 * <p>Finally we have the depth pass operation: the operation to be performed when both the stencil
 * and depth test succeed.
 */
public enum StencilOp {
    /** Does not modify the stencil buffer. */
    KEEP(GL11.GL_KEEP),
    /** Sets the stencil value to 0. */
    ZERO(GL11.GL_ZERO),
    /** Sets the stencil value to the referenced value in the stencil state. */
    REPLACE(GL11.GL_REPLACE),
    /** Increments the stencil value by 1, and clamps the result. */
    INCREMENT_AND_CLAMP(GL11.GL_INCR),
    /** Decrements the stencil value by 1, and clamps the result. */
    DECREMENT_AND_CLAMP(GL11.GL_DECR),
    /** Inverts the stencil value bitwise. */
    INVERT(GL11.GL_INVERT),
    /** Increments the stencil value by 1, and wraps on overflow. */
    INCREMENT_AND_WRAP(GL14.GL_INCR_WRAP),
    /** Decrements the stencil value by 1, and wraps on underflow. */
    DECREMENT_AND_WRAP(GL14.GL_DECR_WRAP);

    /**
     * Clamping ops keep the value within the stencil buffer's bit range, while wrapping ops roll
     * over. With 8 stencil bits, 255 stays 255 under INCREMENT_AND_CLAMP and becomes 0 under
     * INCREMENT_AND_WRAP.
     */
    private final int glConstValue;

    StencilOp(int glConstValue) {
        this.glConstValue = glConstValue;
    }

    public int glValue() {
        return this.glConstValue;
    }
}
