/*
 * Extends class_4668 to hold static getters for glint-related class_1921.class_4687 values. They
 * come in pairs of a standard getter and a Flag getter, which call the same creator with
 * ignoreShader set to false and true. Each getter stores the creator's result in its own private
 * static field the first time it finds that field null, and returns the field after that.
 * getGlintState works differently: it only returns its field.
 */
package net.selvotro.feather;

import net.minecraft.class_1921;
import net.minecraft.class_4668;

public class RenderTypes extends class_4668 {

    private static final float LINE_WIDTH = 1.3F;
    private static final float LINE_OFFSET = 0.75F;

    private static final Provider2<GlintModule> GLINT_MODULE = ComponentRegistry2.lazyProvider(GlintModule.class);

    private static final PhaseAlpha ALPHA_PHASE = new PhaseAlpha();

    private static final PhaseBeta BETA_PHASE = new PhaseBeta();
    /**
     * getGlintState returns this field as it is; no getter fills it in lazily.
     */
    private static class_1921.class_4687 glintState = null;

    /**
     * Forwards the name and both Runnables to class_4668 unchanged.
     */
    public RenderTypes(String string, Runnable runnable, Runnable runnable2) {
        super(string, runnable, runnable2);
    }

    public static class_1921.class_4687 getGlintState() {
        return glintState;
    }

    private static class_1921.class_4687 glintStateStandard = null;

    /**
     * The first call builds the value with ignoreShader false, and the result is reused for as
     * long as the field is non-null.
     */
    public static class_1921.class_4687 getGlintStateStandard() {
        if (glintStateStandard == null) {
            glintStateStandard = createGlintState(false);
        }
        return glintStateStandard;
    }

    private static class_1921.class_4687 glintStateStandardFlag = null;

    /**
     * Uses the same creator as getGlintStateStandard but with ignoreShader true, and keeps the
     * result in a separate field so the two variants never share a cached value.
     */
    public static class_1921.class_4687 getGlintStateStandardFlag() {
        if (glintStateStandardFlag == null) {
            glintStateStandardFlag = createGlintState(true);
        }
        return glintStateStandardFlag;
    }

    private static class_1921.class_4687 createGlintState(boolean ignoreShader) {
        return null;
    }

    private static class_1921.class_4687 glintDepthState = null;

    /**
     * Depth pair: this getter caches createGlintDepthState(false), and getGlintDepthStateFlag
     * caches the true variant.
     */
    public static class_1921.class_4687 getGlintDepthState() {
        if (glintDepthState == null) {
            glintDepthState = createGlintDepthState(false);
        }
        return glintDepthState;
    }

    private static class_1921.class_4687 glintDepthStateFlag = null;

    public static class_1921.class_4687 getGlintDepthStateFlag() {
        if (glintDepthStateFlag == null) {
            glintDepthStateFlag = createGlintDepthState(true);
        }
        return glintDepthStateFlag;
    }

    private static class_1921.class_4687 createGlintDepthState(boolean ignoreShader) {
        return null;
    }

    private static class_1921.class_4687 glintOverlayState = null;

    /**
     * Overlay pair, built the same way with createGlintOverlayState.
     */
    public static class_1921.class_4687 getGlintOverlayState() {
        if (glintOverlayState == null) {
            glintOverlayState = createGlintOverlayState(false);
        }
        return glintOverlayState;
    }

    private static class_1921.class_4687 glintOverlayStateFlag = null;

    public static class_1921.class_4687 getGlintOverlayStateFlag() {
        if (glintOverlayStateFlag == null) {
            glintOverlayStateFlag = createGlintOverlayState(true);
        }
        return glintOverlayStateFlag;
    }


    private static class_1921.class_4687 createGlintOverlayState(boolean ignoreShader) {
        return null;
    }

    private static class_1921.class_4687 glintTranslucentState = null;

    /**
     * Translucent pair. Its creator is public, so a caller can build an instance that bypasses
     * both cached fields.
     */
    public static class_1921.class_4687 getGlintTranslucentState() {
        if (glintTranslucentState == null) {
            glintTranslucentState = createGlintTranslucentState(false);
        }
        return glintTranslucentState;
    }

    private static class_1921.class_4687 glintTranslucentStateFlag = null;

    public static class_1921.class_4687 getGlintTranslucentStateFlag() {
        if (glintTranslucentStateFlag == null) {
            glintTranslucentStateFlag = createGlintTranslucentState(true);
        }
        return glintTranslucentStateFlag;
    }

    public static class_1921.class_4687 createGlintTranslucentState(boolean ignoreShader) {
        return null;
    }

    private static class_1921.class_4687 createPhase(String name, class_1921.class_4688 firstPhase) {
        return null;
    }

    /**
     * Passes two empty Runnables to the class_5939 constructor, so whatever class_5939 runs
     * through them does nothing; PhaseAlpha is built the same way.
     */
    static class PhaseBeta extends class_4668.class_5939 {
        public PhaseBeta() {
            super(
                () -> {},
                () -> {}
            );
        }
    }

    static class PhaseAlpha extends class_4668.class_5939 {
        public PhaseAlpha() {
            super(
                () -> {},
                () -> {}
            );
        }
    }
}
