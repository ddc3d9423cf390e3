/*
 * Wraps the GL work for drawing into atlas pages: clearing a slot, scissoring to a slot, setting
 * the viewport to a slot, and binding a page's framebuffer. Each of these is bracketed with
 * notifications to NestedStateManager.INSTANCE. Most helpers are AutoCloseable scopes whose
 * constructor makes the opening tracker calls and whose close makes the matching ones, so nested
 * scopes in try-with-resources close in reverse order of opening. Slot coordinates are counted
 * from the top of the page and flipped into GL's bottom-left origin with pageHeight - y - height.
 * It also reads Iris and OptiFine render state and pushes OptiFine shader programs around atlas
 * drawing.
 */
package net.selvotro.feather;

import net.minecraft.class_308;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Unified rendering utilities for atlas system.
 */
public final class AtlasRendererUtils {
    static final Logger LOGGER = DevLog.getLogger("AtlasRendererUtils");

    public static final int FULL_BRIGHT_LIGHT = 0xF000F0;

    private AtlasRendererUtils() {}

    public static void clearSlot(AtlasPage page, AtlasSlot slot) {
        clearSlot(page, slot.getX(), slot.getY(), slot.getWidth(), slot.getHeight());
    }

    /**
     * Clears colour to transparent black and depth to 1.0 inside the given rectangle only; when
     * the page is not ready it only logs a warning. GL errors are logged, not thrown, and the
     * finally block always undoes the four tracker calls in reverse order.
     */
    public static void clearSlot(AtlasPage page, int x, int y, int width, int height) {
        if (!page.isReady()) {
            LOGGER.warn("Cannot clear slot: page is invalid");
            return;
        }

        RenderStateListener stateTracker = NestedStateManager.INSTANCE;
        int pageHeight = page.getHeight();

        try {
            stateTracker.onBindFramebuffer();
            stateTracker.onBeginSnapshot();
            stateTracker.onEnableAlpha();
            stateTracker.onEnableDither();

            GlStateUtil.enableScissorTest();
            // Flips y to GL's bottom-left origin: page height 1024, slot y 100 and height 64 give
            // a scissor y of 860. The scissor test keeps the clear below inside this rectangle.
            GlStateUtil.setScissorRect(x, pageHeight - y - height, width, height);

            GlStateUtil.clearColor(0.0F, 0.0F, 0.0F, 0.0F);

            // Depth writes must be on for the clear to reset depth, because the depth mask also
            // gates glClear.
            GlStateUtil.setDepthMask(true);
            GlStateUtil.clearDepth(1.0);
            GlStateUtil.clearBuffers(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        } catch (Exception e) {
            LOGGER.error("Failed to clear slot at ({}, {}) {}x{}", x, y, width, height, e);
        } finally {
            stateTracker.onDisableDither();
            stateTracker.onDisableAlpha();
            stateTracker.onEndSnapshot();
            stateTracker.onUnbindFramebuffer();
        }
    }

    public static void applyScissor(AtlasPage page, AtlasSlot slot) {
        applyScissor(page, slot.getX(), slot.getY(), slot.getWidth(), slot.getHeight());
    }

    /**
     * Enables the scissor test and sets the flipped slot rectangle without any tracker calls;
     * resetScissor turns the test off again.
     */
    public static void applyScissor(AtlasPage page, int x, int y, int width, int height) {
        int pageHeight = page.getHeight();

        GlStateUtil.enableScissorTest();
        GlStateUtil.setScissorRect(x, pageHeight - y - height, width, height);
    }

    public static void resetScissor() {
        GlStateUtil.disableScissorTest();
    }

    public static ScissorScope createScissorScope(AtlasPage page, AtlasSlot slot) {
        return new ScissorScope(page, slot);
    }

    /**
     * The constructor notifies a framebuffer bind and the start of a snapshot, then applies the
     * scissor. close ends the snapshot and unbinds in reverse order, and makes no scissor call of
     * its own.
     */
    public static class ScissorScope implements AutoCloseable {
        private final RenderStateListener stateTracker;

        ScissorScope(AtlasPage page, AtlasSlot slot) {
            this.stateTracker = NestedStateManager.INSTANCE;
            stateTracker.onBindFramebuffer();
            stateTracker.onBeginSnapshot();
            AtlasRendererUtils.applyScissor(page, slot);
        }

        @Override
        public void close() {
            stateTracker.onEndSnapshot();
            stateTracker.onUnbindFramebuffer();
        }
    }

    /**
     * Throws IllegalStateException when the page is not ready or has no framebuffer, so a binding
     * is only returned for a page that has one.
     */
    public static FramebufferBinding bindFramebuffer(AtlasPage page) {
        if (!page.isReady()) {
            throw new IllegalStateException("Cannot bind framebuffer: page is invalid");
        }
        GlFramebuffer framebuffer = page.getFramebuffer();
        if (framebuffer == null) {
            throw new IllegalStateException("Cannot bind framebuffer: page has no framebuffer");
        }
        return new FramebufferBinding(framebuffer);
    }

    public static class FramebufferBinding implements AutoCloseable {
        private final RenderStateListener stateTracker;

        FramebufferBinding(GlFramebuffer fbo) {
            this.stateTracker = NestedStateManager.INSTANCE;
            stateTracker.onBeginOutputBind();
            // Binds the same id to both the draw and the read target, so draws and reads both go
            // to the page. close only sends onEndOutputBind and makes no GL bind call.
            GlStateUtil.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo.requireId());
            GlStateUtil.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo.requireId());
        }

        @Override
        public void close() {
            stateTracker.onEndOutputBind();
        }
    }

    /**
     * Covers the whole page, so no y flip is needed.
     */
    public static ViewportScope createFullViewportScope(AtlasPage page) {
        return new ViewportScope(0, 0, page.getWidth(), page.getHeight());
    }

    public static ViewportScope createViewportScope(AtlasPage page, AtlasSlot slot) {
        int pageHeight = page.getHeight();
        // Uses the same flip as the scissor, so y becomes pageHeight - y - height.
        return new ViewportScope(slot.getX(), pageHeight - slot.getY() - slot.getHeight(),
                                 slot.getWidth(), slot.getHeight());
    }

    public static class ViewportScope implements AutoCloseable {
        private final RenderStateListener stateTracker;

        /**
         * Sets the GL viewport after an onEnableStencil notification; close only sends
         * onDisableStencil and makes no viewport call.
         */
        ViewportScope(int x, int y, int width, int height) {
            this.stateTracker = NestedStateManager.INSTANCE;
            stateTracker.onEnableStencil();
            GlStateUtil.setViewport(x, y, width, height);
        }

        @Override
        public void close() {
            stateTracker.onDisableStencil();
        }
    }

    public static GlStateScope createGlStateScope() {
        return new GlStateScope();
    }

    public static class GlStateScope implements AutoCloseable {
        private final RenderStateListener stateTracker;

        /**
         * Opens eleven tracker notifications, including a cull-face push. close sends their
         * counterparts in reverse order, so the pop matches this push.
         */
        GlStateScope() {
            this.stateTracker = NestedStateManager.INSTANCE;
            stateTracker.onEnableCullFace();
            stateTracker.onSetTextureUnit();
            stateTracker.onEnableDither();
            stateTracker.pushCullFaceState();
            stateTracker.onSetColorMask();
            stateTracker.onBindFramebuffer();
            stateTracker.onBeginSnapshot();
            stateTracker.onEnableStencil();
            stateTracker.onBeginOutputBind();
            stateTracker.onEnableAlpha();
            stateTracker.onEnableLineSmooth();
        }

        @Override
        public void close() {
            stateTracker.onDisableLineSmooth();
            stateTracker.onDisableAlpha();
            stateTracker.onEndOutputBind();
            stateTracker.onDisableStencil();
            stateTracker.onEndSnapshot();
            stateTracker.onUnbindFramebuffer();
            stateTracker.onSetDepthMask();
            stateTracker.popCullFaceState();
            stateTracker.onDisableDither();
            stateTracker.onSetActiveTexture();
            stateTracker.onDisableCullFace();
        }
    }

    public static RenderStateGuard createRenderStateGuard() {
        return new RenderStateGuard();
    }

    public static class RenderStateGuard implements AutoCloseable {
        private final RenderStateListener stateTracker;

        /**
         * Opens six tracker notifications; close sends the matching ones in exact reverse order.
         */
        RenderStateGuard() {
            this.stateTracker = NestedStateManager.INSTANCE;
            stateTracker.onBeginOutputBind();
            stateTracker.onEnableStencil();
            stateTracker.onBindFramebuffer();
            stateTracker.onBeginSnapshot();
            stateTracker.onEnableDither();
            stateTracker.onEnableAlpha();
        }

        @Override
        public void close() {
            stateTracker.onDisableAlpha();
            stateTracker.onDisableDither();
            stateTracker.onEndSnapshot();
            stateTracker.onUnbindFramebuffer();
            stateTracker.onDisableStencil();
            stateTracker.onEndOutputBind();
        }
    }


    /**
     * Both boost methods pass a different constant of the same nested type to the same setter,
     * reached through class_310.method_1551(); nothing else differs between them.
     */
    public static void enableLightmapBoost() {
        class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
    }

    public static void disableLightmapBoost() {
        class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60026);
    }

    /**
     * Scales the content so its larger side fills targetSize minus padding on each side, with
     * padding given as a fraction of targetSize. For target 64, content 32x16 and padding 0.1, the
     * result is 64 * 0.8 / 32 = 1.6. Returns 1 when the larger side is zero or negative.
     */
    public static float computeFitScale(int targetSize, float contentWidth, float contentHeight, float padding) {
        float maxDim = Math.max(contentWidth, contentHeight);
        if (maxDim <= 0) return 1f;
        return targetSize * (1f - 2 * padding) / maxDim;
    }

    /**
     * Iris is asked first, and a true answer wins. An Iris exception is logged at debug and the
     * OptiFine check still runs. When OptiFine is loaded, its hook's value is returned without any
     * shader-pack check, and an exception there yields false.
     */
    public static boolean isShadowPass() {
        if (IrisCompat.isIrisLoaded()) {
            try {
                if (IrisCompat.IrisApiHolder.isRenderingShadowPass()) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to check Iris shadow pass state", e);
            }
        }

        if (OptiFineCompat.isOptifineLoaded()) {
            try {
                if (!OptiFineCompat.OptiFineShaderHooks.isShadowPassHook.getBooleanValue()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                LOGGER.debug("Failed to check OptiFine shadow pass state", e);
            }
        }

        return false;
    }

    /**
     * Same order as isShadowPass, except that the OptiFine hook is only consulted when a shader
     * pack is also loaded.
     */
    public static boolean isRenderingWorld() {
        if (IrisCompat.isIrisLoaded()) {
            try {
                if (IrisCompat.IrisRenderFlags.isRenderingLevel()) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to check Iris rendering state", e);
            }
        }

        if (OptiFineCompat.isOptifineLoaded() && OptiFineCompat.isShaderPackLoaded()) {
            try {
                if (!OptiFineCompat.OptiFineShaderHooks.isRenderingWorldHook.getBooleanValue()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                LOGGER.debug("Failed to check OptiFine rendering state", e);
            }
        }

        return false;
    }

    public static class OptiFineShaderScope implements AutoCloseable {
        /**
         * Records whether the push succeeded, so close pops only after a successful push and the
         * OptiFine program stack stays balanced.
         */
        private final boolean pushed;

        OptiFineShaderScope() {
            boolean success = false;
            if (OptiFineCompat.isOptifineLoaded() && OptiFineCompat.isShaderPackLoaded()) {
                try {
                    // A failed push is logged at debug and leaves pushed false instead of throwing
                    // out of the constructor.
                    OptiFineCompat.OptiFineShaderHooks.pushProgramHook.invoke();
                    success = true;
                } catch (Exception e) {
                    LOGGER.debug("Failed to push OptiFine shader program", e);
                }
            }
            this.pushed = success;
        }

        @Override
        public void close() {
            if (pushed) {
                try {
                    OptiFineCompat.OptiFineShaderHooks.popProgramHook.invoke();
                } catch (Exception e) {
                    LOGGER.debug("Failed to pop OptiFine shader program", e);
                }
            }
        }
    }

    public static OptiFineShaderScope pushOptiFineShader() {
        return new OptiFineShaderScope();
    }

    public static CompositeRenderScope createCompositeRenderScope() {
        return new CompositeRenderScope();
    }

    public static class CompositeRenderScope implements AutoCloseable {
        private final OptiFineShaderScope shaderScope;
        private final GlStateScope stateScope;

        /**
         * Pushes the OptiFine program before opening the GL state scope; close runs in reverse,
         * closing the state scope before popping the program.
         */
        CompositeRenderScope() {
            this.shaderScope = new OptiFineShaderScope();
            this.stateScope = new GlStateScope();
        }

        @Override
        public void close() {
            stateScope.close();
            shaderScope.close();
        }
    }
}
