/*
 * Static helpers for drawing into atlas pages: clearing a rectangle of a page's color and depth
 * textures, fitting content into a slot, checking whether Iris or OptiFine is in a shadow or
 * shader pass, and scopes that save render state when created and restore it when closed. The GL
 * scopes all work on the single RenderStates.INSTANCE snapshot and restore in the reverse of their
 * save order, so scopes that overlap must be closed innermost first. CombinedStateScope pushes the
 * OptiFine program before saving GL state and closes in the opposite order. A failed Iris or
 * OptiFine call is logged at debug level and treated as not active.
 */
package net.selvotro.feather;

import net.minecraft.class_308;

import org.apache.logging.log4j.Logger;

public final class AtlasRendererUtils {

    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AtlasRendererUtils");

    /**
     * Packed light value with 0xF0 in both the low and the high 16-bit halves; EmoteWheel passes
     * it when it builds render data for its player previews.
     */
    public static final int FULL_BRIGHT_LIGHT = 0x00F000F0;

    private AtlasRendererUtils() {
    }

    /**
     * Clears exactly the slot's rectangle, using the same rules as clearPage.
     */
    public static void clearSlot(AtlasPage page, AtlasSlot slot) {
        clearPage(page, slot.getX(), slot.getY(), slot.getWidth(), slot.getHeight());
    }

    public static void clearPage(AtlasPage page, int x, int y, int width, int height) {
        // An invalid page is skipped with a warning, so nothing is cleared and nothing is
        // submitted.
        if (!page.isValid()) {
            LOGGER.warn("Cannot clear slot: page is invalid");
            return;
        }

        // Either texture may be missing; a missing one is passed to the encoder as a null handle.
        RhiTexture colorTexture = page.getColorTexture();
        RhiTexture depthTexture = page.getDepthTexture();

        // The y origin is flipped unless the OpenGL debug flag is set or the Vulkan mod is loaded;
        // for example, with page height 1024, y 0 and height 256 the cleared row starts at 1024 -
        // 0 - 256 = 768.
        int clearY = !DebugFlags.isOpenGl() && !VulkanModDetector.isVulkanModLoaded() ? page.getHeight() - y - height : y;

        // Color is cleared to transparent, depth to ProjectionMatrices.NDC_MIN_Z and stencil to 0,
        // inside the viewport computed above.
        RhiTextureClearDesc clearDesc = RhiTextureClearDesc.builder()
                .viewport(x, clearY, width, height)
                .clearColor(ClearStates.Color2.TRANSPARENT)
                .clearDepth(new ClearStates.DepthStencil((float) ProjectionMatrices.NDC_MIN_Z, 0))
                .build();

        DebugFlags.getInstance()
                .getCommandEncoder()
                .writeBuffer(clearDesc,
                       colorTexture != null ? colorTexture.getHandle() : null,
                       depthTexture != null ? depthTexture.getHandle() : null);
    }

    /**
     * Sets the lightmap texture manager to field_60027; popBlendAlphaState sets field_60026, so
     * the two calls are meant to be used as a pair.
     */
    public static void pushBlendAlphaState() {
        MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60027);
    }

    public static void popBlendAlphaState() {
        MinecraftHelper.getLightmapTextureManager().method_71034(class_308.class_11274.field_60026);
    }

    /**
     * Returns the factor that fits the larger content side into the slot after removing padding on
     * both sides, with padding given as a fraction of the slot size; for example, slot 64 and
     * padding 0.1 leave 51.2, and content of 128x64 gives 51.2 / 128 = 0.4. If neither side is
     * positive, the result is 1.
     */
    public static float slotScale(int slotSize, float contentWidth, float contentHeight, float padding) {
        float maxDimension = Math.max(contentWidth, contentHeight);
        if (maxDimension <= 0f) {
            return 1f;
        }
        float availableSize = slotSize * (1f - padding * 2f);
        return availableSize / maxDimension;
    }

    /**
     * Saves GL state on construction and restores it on close, so use it with try-with-resources.
     * All scopes share RenderStates.INSTANCE, so nested scopes must close in reverse order.
     */
    public static class GlStateScope implements AutoCloseable {
        /**
         * Points at the shared RenderStates.INSTANCE, so every scope reads and writes the same
         * saved state.
         */
        private final GlStateSnapshot glState;

        /**
         * Saves eleven pieces of state; only pushGlStateScope and CombinedStateScope can create a
         * scope, because the constructor is package-private.
         */
        GlStateScope() {
            this.glState = RenderStates.INSTANCE;
            glState.saveBlendState();
            glState.saveDepthTestState();
            glState.saveDepthMask();
            glState.saveCullFaceState();
            glState.savePolygonMode();
            glState.saveScissorTest();
            glState.saveScissorBox();
            glState.saveViewport();
            glState.saveFramebuffers();
            glState.saveClearColor();
            glState.saveColorMask();
        }

        @Override
        public void close() {
            // Restores in exactly the reverse of the save order in the constructor; a state added
            // there needs a matching reset here in the mirrored position.
            glState.resetColorMask();
            glState.resetClearColor();
            glState.resetFramebuffers();
            glState.resetViewport();
            glState.resetScissorBox();
            glState.resetScissorTest();
            glState.resetPolygonMode();
            glState.resetCullFaceState();
            glState.resetDepthMask();
            glState.resetDepthTestState();
            glState.resetBlendState();
        }
    }

    public static GlStateScope pushGlStateScope() {
        return new GlStateScope();
    }

    /**
     * Lighter scope that saves only framebuffers, viewport, scissor test and box, depth mask and
     * clear color, on the same shared snapshot as GlStateScope.
     */
    public static class FramebufferStateScope implements AutoCloseable {
        private final GlStateSnapshot glState;

        FramebufferStateScope() {
            this.glState = RenderStates.INSTANCE;
            glState.saveFramebuffers();
            glState.saveViewport();
            glState.saveScissorTest();
            glState.saveScissorBox();
            glState.saveDepthMask();
            glState.saveClearColor();
        }

        @Override
        public void close() {
            // Mirrors the constructor's save order in reverse.
            glState.resetClearColor();
            glState.resetDepthMask();
            glState.resetScissorBox();
            glState.resetScissorTest();
            glState.resetViewport();
            glState.resetFramebuffers();
        }
    }

    public static FramebufferStateScope pushFramebufferScope() {
        return new FramebufferStateScope();
    }

    /**
     * Iris is asked first and can only answer true; if it says no or throws, OptiFine is checked
     * and its value is returned directly. Any exception counts as not in a shadow pass.
     */
    public static boolean isShadowPassActive() {
        if (IrisCompat.isIrisPresent()) {
            try {
                if (IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to check Iris shadow pass state", e);
            }
        }

        if (OptiFineMod.isOptifineDetected()) {
            try {
                return OptiFineMod.ShadersHooks.isShadowPass.getBooleanValue();
            } catch (Exception e) {
                LOGGER.debug("Failed to check OptiFine shadow pass state", e);
            }
        }

        return false;
    }

    /**
     * Same order as isShadowPassActive, but OptiFine is consulted only when a shader pack is
     * loaded.
     */
    public static boolean isShaderRenderingActive() {
        if (IrisCompat.isIrisPresent()) {
            try {
                if (IrisCompat.IrisRenderState.isRenderingLevel()) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to check Iris rendering state", e);
            }
        }

        if (OptiFineMod.isOptifineDetected() && OptiFineMod.hasShaderPack()) {
            try {
                return OptiFineMod.ShadersHooks.isRenderingWorld.getBooleanValue();
            } catch (Exception e) {
                LOGGER.debug("Failed to check OptiFine rendering state", e);
            }
        }

        return false;
    }

    /**
     * Records whether the OptiFine program push succeeded, so close pops only after a successful
     * push and the push and pop calls stay balanced.
     */
    public static class OptiFineShaderScope implements AutoCloseable {
        private final boolean pushed;

        OptiFineShaderScope() {
            boolean didPush = false;
            if (OptiFineMod.isOptifineDetected() && OptiFineMod.hasShaderPack()) {
                try {
                    OptiFineMod.ShadersHooks.pushProgram.invoke();
                    didPush = true;
                } catch (Exception e) {
                    LOGGER.debug("Failed to push OptiFine shader program", e);
                }
            }
            this.pushed = didPush;
        }

        @Override
        public void close() {
            if (pushed) {
                try {
                    OptiFineMod.ShadersHooks.popProgram.invoke();
                } catch (Exception e) {
                    LOGGER.debug("Failed to pop OptiFine shader program", e);
                }
            }
        }
    }

    public static OptiFineShaderScope pushOptiFineShaderScope() {
        return new OptiFineShaderScope();
    }

    /**
     * The shader scope is opened before the GL scope and closed after it, so the two are nested.
     */
    public static class CombinedStateScope implements AutoCloseable {
        private final OptiFineShaderScope shaderScope;
        private final GlStateScope glScope;

        CombinedStateScope() {
            this.shaderScope = new OptiFineShaderScope();
            this.glScope = new GlStateScope();
        }

        @Override
        public void close() {
            glScope.close();
            shaderScope.close();
        }
    }

    public static CombinedStateScope pushCombinedScope() {
        return new CombinedStateScope();
    }
}
