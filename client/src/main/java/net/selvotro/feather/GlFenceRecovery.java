package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL32C;

public final class GlFenceRecovery {

    private static final RateLimitedLogger LOGGER = LoggerFactory2.createThrottledLogger("WishGlFenceRecovery", 60000L);
    private static final String FAILED_KEY = "gl-fence-wait-failed";
    private static final String GAVE_UP_KEY = "gl-fence-wait-failed-gave-up";

    /**
     * {@code GL_CONTEXT_LOST}: the GL constant that {@code glGetError} reports once the context is gone.
     */
    static final int CONTEXT_LOST = 0x0507;
    /**
     * Returned by {@link #finishGlQueue} when the GL queue could not be finished.
     */
    static final int FAILED_RESULT = -1;

    /**
     * This is the live implementation. Because finishGlQueue takes the GlContext as a parameter,
     * other implementations can be passed in.
     */
    private static final GlContext GL_CONTEXT = new GlContext() {
        @Override
        public boolean isContextCurrent() {
            // GLFW returns 0 when no context is current on the calling thread, and GL calls are
            // then invalid.
            return GLFW.glfwGetCurrentContext() != 0L;
        }

        @Override
        public int getError() {
            return GL11C.glGetError();
        }

        @Override
        public void finish() {
            GL11C.glFinish();
        }

        @Override
        public String describe() {
            return GL11C.glGetString(GL11C.GL_VENDOR) + " / " + GL11C.glGetString(GL11C.GL_RENDERER);
        }
    };

    private GlFenceRecovery() {
    }

    /**
     * Recovers a failed {@code glClientWaitSync} and returns the result the caller should treat the
     * fence as having signalled with. Any other result is passed through untouched.
     */
    public static int recoverFence(int result) {
        // Only GL_WAIT_FAILED is recovered. Timeouts and signalled results pass through unchanged.
        if (result != GL32C.GL_WAIT_FAILED) {
            return result;
        }
        int error = finishGlQueue(GL_CONTEXT);
        if (error == FAILED_RESULT) {
            // glFinish could not run, so there is nothing to substitute; leave the result unchanged.
            return result;
        }
        Assertions.that(false, "GPU fence wait failed (GL error {}), recovered with glFinish", error);
        // glFinish blocks until all earlier commands complete, so whatever the fence guarded has
        // finished as well.
        return GL32C.GL_CONDITION_SATISFIED;
    }

    /**
     * Finishes the GL command queue if {@code gl} is in a state it can be safely finished in.
     *
     * @return the GL error observed before finishing, or {@link #FAILED_RESULT} if the queue could not be finished
     */
    static int finishGlQueue(GlContext gl) {
        try {
            if (!gl.isContextCurrent()) {
                LOGGER.error(GAVE_UP_KEY, "GPU fence wait failed without a current GL context", null);
                return FAILED_RESULT;
            }

            // glGetError returns and clears one pending error. The value read here, before
            // finishing, is the one reported, and it may be 0 (GL_NO_ERROR).
            int error = gl.getError();
            if (error == CONTEXT_LOST) {
                LOGGER.error(GAVE_UP_KEY, "GPU fence wait failed: GL context lost", null);
                return FAILED_RESULT;
            }

            gl.finish();
            // Checked again because the context can be lost while finishing.
            if (gl.getError() == CONTEXT_LOST) {
                LOGGER.error(GAVE_UP_KEY, "GPU fence wait failed: GL context lost during glFinish", null);
                return FAILED_RESULT;
            }

            LOGGER.error(FAILED_KEY, "GPU fence wait failed (GL error " + error + "), finished the GL queue instead (" + gl.describe() + ")", null);
            // GL error codes are non-negative, so a returned 0 or any other error never collides
            // with FAILED_RESULT (-1).
            return error;
        } catch (RuntimeException e) {
            LOGGER.error(GAVE_UP_KEY, "GPU fence wait failed and glFinish failed", e);
            return FAILED_RESULT;
        }
    }

    /**
     * The GL calls recovery needs.
     */
    interface GlContext {
        boolean isContextCurrent();

        int getError();

        void finish();

        String describe();
    }
}
