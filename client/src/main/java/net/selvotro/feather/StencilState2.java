/*
 * Keeps a fixed stack of 16 stencil snapshots that CustomStateStack uses as its STENCIL handler.
 * saveState captures the full front and back stencil state into the next slot and restoreState
 * reapplies the latest one, so saves and restores must pair last-in, first-out.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class StencilState2 implements CustomState {
    private static final int MAX_NESTING = 16;

    public static class StencilStateSnapshot {
        boolean stencilEnabled;
        int writeMask;
        int frontFunc, frontRef, frontMask;
        int backFunc, backRef, backMask;
        int frontSFail, frontDpFail, frontDpPass;
        int backSFail, backDpFail, backDpPass;

        void capture() {
            stencilEnabled = GL11.glGetBoolean(GL11.GL_STENCIL_TEST);
            writeMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            frontFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            frontRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            frontMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            backFunc = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FUNC);
            backRef = GL11.glGetInteger(GL20.GL_STENCIL_BACK_REF);
            backMask = GL11.glGetInteger(GL20.GL_STENCIL_BACK_VALUE_MASK);
            frontSFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            frontDpFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            frontDpPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            backSFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FAIL);
            backDpFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
            backDpPass = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);
        }

        void apply() {
            // The enable flag is applied on its own, then mask, func and op for each face.
            if (stencilEnabled) GL11.glEnable(GL11.GL_STENCIL_TEST);
            else GL11.glDisable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(writeMask);
            GL20.glStencilFuncSeparate(GL11.GL_FRONT, frontFunc, frontRef, frontMask);
            GL20.glStencilOpSeparate(GL11.GL_FRONT, frontSFail, frontDpFail, frontDpPass);
            GL20.glStencilFuncSeparate(GL11.GL_BACK, backFunc, backRef, backMask);
            GL20.glStencilOpSeparate(GL11.GL_BACK, backSFail, backDpFail, backDpPass);
        }
    }

    private final StencilStateSnapshot[] snapshots = new StencilStateSnapshot[MAX_NESTING];
    /**
     * Index of the next free slot; 0 means empty.
     */
    private int depth = 0;

    public StencilState2() {
        // Snapshots are created once so saves allocate nothing.
        for (int i = 0; i < MAX_NESTING; i++) {
            snapshots[i] = new StencilStateSnapshot();
        }
    }

    @Override
    public void saveState() {
        // Writes the slot at depth, then advances: the first save fills slot 0 and leaves depth 1.
        // A seventeenth save with no restore throws ArrayIndexOutOfBoundsException.
        snapshots[depth++].capture();
    }

    @Override
    public void restoreState() {
        // Steps back before reading, so it reapplies the latest save; a restore with no save
        // pending reads slot -1 and throws.
        snapshots[--depth].apply();
    }
}
