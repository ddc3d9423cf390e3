/*
 * Saves the OpenGL stencil configuration when its lifecycle starts and writes it back when it
 * stops. Each StencilState snapshots the test enable, the write mask and the per-face function and
 * operation values through glGet queries. applyState sets them again with the separate front and
 * back GL 2.0 calls. onStart and onStop both use slot 0 of the preallocated array, so onStop
 * restores what onStart read, and both must run on the thread that holds the GL context.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class StencilStateManager implements Lifecycle2 {
    /**
     * Every slot is allocated up front in the constructor, so each StencilState is reused rather
     * than created per capture.
     */
    private static final int MAX_STATES = 16;

    public static class StencilState {
        boolean stencilTest;
        int stencilWriteMask;
        int frontFunc;
        int frontRef;
        int frontMask;
        int backFunc;
        int backRef;
        int backMask;
        int frontSFail;
        int frontDpFail;
        int frontDpPass;
        int backSFail;
        int backDpFail;
        int backDpPass;

        /**
         * Front values come from the plain GL11 queries and back values from the GL20 back-face
         * enums. The snapshot reflects the state at the moment of the call.
         */
        void captureState() {
            this.stencilTest = GL11.glGetBoolean(GL11.GL_STENCIL_TEST);
            this.stencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            this.frontFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            this.frontRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            this.frontMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            this.backFunc = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FUNC);
            this.backRef = GL11.glGetInteger(GL20.GL_STENCIL_BACK_REF);
            this.backMask = GL11.glGetInteger(GL20.GL_STENCIL_BACK_VALUE_MASK);
            this.frontSFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            this.frontDpFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            this.frontDpPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            this.backSFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FAIL);
            this.backDpFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
            this.backDpPass = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);
        }

        /**
         * Restores the enable flag first, then the write mask, which glStencilMask applies to both
         * faces from the captured value.
         */
        void applyState() {
            if (stencilTest) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            GL11.glStencilMask(stencilWriteMask);
            GL20.glStencilFuncSeparate(GL11.GL_FRONT, frontFunc, frontRef, frontMask);
            GL20.glStencilOpSeparate(GL11.GL_FRONT, frontSFail, frontDpFail, frontDpPass);
            GL20.glStencilFuncSeparate(GL11.GL_BACK, backFunc, backRef, backMask);
            GL20.glStencilOpSeparate(GL11.GL_BACK, backSFail, backDpFail, backDpPass);
        }
    }

    private final StencilState[] states;

    public StencilStateManager() {
        this.states = new StencilState[MAX_STATES];
        for (int i = 0; i < MAX_STATES; i++) {
            this.states[i] = new StencilState();
        }
    }

    @Override
    public void onStart() {
        this.states[0].captureState();
    }

    @Override
    public void onStop() {
        // Depends on onStart having filled slot 0 earlier.
        this.states[0].applyState();
    }
}
