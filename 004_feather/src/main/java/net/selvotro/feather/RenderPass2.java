/*
 * Keeps one global render pass in static state. begin stores the pass's state builder as
 * currentTarget and applies it to a target through OutputStateShard. end clears both again.
 * isInPass reports whether a pass is open, or whether one is being treated as open because
 * PassState.forced is set.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class RenderPass2 {

    private static final Logger logger = DevLog.getLogger("FRenderer");
    /**
     * Target used by beginDefault.
     */
    private static final RenderTargetHandle mainTarget = new OutputStateShard.MainRenderTarget();
    /**
     * Non-null from begin until end. isInPass reads it.
     */
    protected static RenderPassStateBuilder currentTarget;
    /**
     * Scissor covers the full screen. Used by beginDefault and whenever begin receives a null
     * state.
     */
    private static final RenderPassStateBuilder defaultTarget = new RenderPassStateBuilder().enableScissorFullScreen();
    /**
     * Written through PassState.setDisabled.
     */
    static boolean disabled;

    //<editor-fold desc="PassState">
    static public class PassState {

        /**
         * Set by begin. end leaves it as it is.
         */
        static boolean started = false;
        private static boolean active = false;
        /**
         * While true, isInPass reports a pass even when currentTarget is null.
         */
        static boolean forced = false;
        private static boolean dirty = false;

        public static boolean isStarted() {
            return started;
        }

        public static boolean isActive() {
            return active;
        }

        public static boolean isForced() {
            return forced;
        }

        public static boolean isDirty() {
            return dirty;
        }

        public static void setDirty(boolean dirty) {
            PassState.dirty = dirty;
        }

        public static void setForced(boolean forced) {
            PassState.forced = forced;
        }

        public static boolean isForcedSet() {
            return forced;
        }

        public static void setDisabled(boolean disabled) {
            RenderPass2.disabled = disabled;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Pass Methods">

    @Deprecated
    public static boolean isDisabled() {
        return !disabled;
    }

    @Deprecated
    public static boolean isEnabled() {
        return disabled;
    }

    public static void beginDefault() {
        begin(mainTarget, defaultTarget);
    }

    /**
     * Starting while a pass is already open only logs an error. The new state then replaces the
     * old one and is applied on top of it.
     */
    public static void begin(RenderTargetHandle target, @Nullable RenderPassStateBuilder state) {
        if (currentTarget != null) {
            logger.error("Render pass has already started");
        }

        if (state == null) {
            state = defaultTarget;
        }

        currentTarget = state;
        OutputStateShard.applyOutputState(target, state);

        PassState.started = true;
    }

    /**
     * Clears the output state applied by begin. PassState.started is not reset here.
     */
    public static void end() {
        currentTarget = null;
        OutputStateShard.clear();
    }

    public static RenderTargetHandle getMainTarget() {
        return mainTarget;
    }

    public static boolean isInPass() {
        return currentTarget != null || PassState.forced;
    }
    //</editor-fold>

}
