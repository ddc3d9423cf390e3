package net.selvotro.feather;

import net.selvotro.feather.FeatherLog.FeatherLogger;

import org.jetbrains.annotations.Nullable;

public class RenderPassState {
    private static final FramebufferHandle defaultTarget = new RenderPassStencilController.OverrideRenderTarget();
    protected static ClearState activeState;
    private static final ClearState defaultState = new ClearState().enableIntColor();

    static boolean legacyMode = false;

    @Deprecated
    public static boolean isNotLegacy() { return !legacyMode; }

    @Deprecated
    public static boolean isLegacy() { return legacyMode; }

    /**
     * Opens a pass on the default target unless one is active, and returns whether one was. Pass
     * that result to finishPass so only the caller that opened the pass closes it. Example: an
     * outer call returns false and finishPass(false) clears the pass; an inner call returns true
     * and finishPass(true) leaves it open. Null settings use defaultState.
     */
    public static boolean beginPass(@Nullable ClearState settings) {
        if (settings == null) {
            settings = defaultState;
        }
        var res = isPassActive();
        if(!res) {
            startPass(getDefaultTarget(), settings);
        }
        PassFlags.sceneStarted = true;
        return res;
    }

    public static void finishPass(boolean wasAlreadyInPass) {
        var reallyInPass = wasAlreadyInPass;
        PassFlags.sceneStarted = false;
        if(!reallyInPass) {
            clearPass();
        }
    }

    public static void beginDefaultPass() {
        startPass(defaultTarget, defaultState);
    }

    /**
     * Starts a new rendering pass with the specified render target and clear settings.
     * Logs an error if a pass has already been started; falls back to the default clear settings when none are given.
     *
     * @param framebuffer The framebuffer to render to.
     * @param clearState The clear behavior and color settings for this pass.
     */
    public static void startPass(FramebufferHandle framebuffer, @Nullable ClearState clearState) {
        // This only logs; the new clear state still replaces the active one.
        if(activeState != null) {
            FeatherLogger.error("FRenderer", "Render pass has already started");
        }
        if(clearState == null) {
            clearState = defaultState;
        }
        activeState = clearState;

        RenderPassStencilController.beginPass(framebuffer, clearState);
        PassFlags.inPass = true;
    }

    public static void clearPass() {
        // inPass is not reset here, so isInPass stays true after a pass ends.
        activeState = null;
        RenderPassStencilController.endPass();
    }

    public static FramebufferHandle getDefaultTarget() {
        return defaultTarget;
    }

    /**
     * Checks if a render pass is currently active.
     */
    public static boolean isPassActive() {
        // A frame marked active counts as an active pass even when no clear state is set.
        return activeState != null || PassFlags.frameActive;
    }

    public static class PassFlags {

        /**
         * Set once a render pass has been started.
         */
        static boolean inPass = false;

        /**
         * Tracks whether a pass opened through beginPass is in use.
         */
        static boolean sceneStarted = false;

        /**
         * Tracks whether a frame has been marked as started.
         */
        static boolean frameActive = false;

        private static boolean flagOverride = false;

        /**
         * Returns true once a render pass has been started.
         */
        public static boolean isInPass() {
            return inPass;
        }

        /**
         * Returns true while a pass opened through beginPass is in use.
         */
        public static boolean isSceneStarted() {
            return sceneStarted;
        }

        /**
         * Returns true if the frame has been marked as started.
         */
        public static boolean isFrameActive() {
            return frameActive;
        }

        /**
         * Checks if manual flag override is enabled.
         */
        public static boolean isFlagOverride() {
            return flagOverride;
        }

        /**
         * Sets whether to override automatic flag detection.
         */
        public static void setFlagOverride(boolean flagOverride) {
            PassFlags.flagOverride = flagOverride;
        }

        /**
         * Sets whether a frame is currently active.
         */
        public static void setFrameActive(boolean frameActive) {
            PassFlags.frameActive = frameActive;
        }

        public static void setLegacyMode(boolean legacyMode) {
            RenderPassState.legacyMode = legacyMode;
        }
    }
}
