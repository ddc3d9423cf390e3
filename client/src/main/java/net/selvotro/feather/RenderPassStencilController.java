/*
 * Sets up and tears down a render pass around a target framebuffer using static state shared by
 * all callers. beginPass saves the framebuffer bindings, binds the target, may set the viewport
 * and clear buffers, and may enter a stencil pass; applyStencilFunc sets the reference value while
 * that pass is active; endPass undoes these changes. Each beginPass needs its endPass before the
 * next, as the manager holds one saved copy of each state.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.mixin.core.MinecraftAccessor;
import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Handles MainTargetStencil integration and framebuffer clearing for RenderPassState.
 */
public class RenderPassStencilController {
    /**
     * A private manager instance, so these saves do not share slots with
     * DefaultStateManager.DEFAULT_INSTANCE.
     */
    final static DefaultStateManager stateManager = new DefaultStateManager();


    /**
     * Binds the pass framebuffer, handles clearing and MainTargetStencil setup.
     */
    public static void beginPass(FramebufferHandle maybeFrame, ClearState clearStates) {
        // Saved before the pass target is bound so endPass can return to the previous draw and
        // read framebuffers.
        stateManager.saveFramebufferBindings();
        requestClear = clearStates.isMaskEnabled();
        try {
            // isStencilAllowed is false while this flag is set; the finally resets it even if the
            // bind throws.
            bindingFramebuffer = true;
            GlState.bindFramebuffer(GL30.GL_FRAMEBUFFER, maybeFrame.getFramebufferId());
        } finally {
            bindingFramebuffer = false;
        }

        // The viewport is saved only when an integer rectangle is configured; with
        // isIntColorEnabled it covers the target, so a 1920 by 1080 target gives glViewport(0, 0,
        // 1920, 1080), else getIntColor supplies x, y, width and height.
        if (clearStates.isIntColorSet()) {
            stateManager.saveViewport();
            if (clearStates.isIntColorEnabled()) {
                GL11.glViewport(0, 0, maybeFrame.getWidth(), maybeFrame.getHeight());
            } else {
                int[] colorRGBA = clearStates.getIntColor();
                GL11.glViewport(colorRGBA[0], colorRGBA[1], colorRGBA[2], colorRGBA[3]);
            }
        }
        // Bits are collected so one clear call covers every requested buffer.
        int mask = 0;
        int savedStencilMask = 0;

        // Handle clearColor.
        if (clearStates.isFloatColorSet()) {
            mask |= GL11.GL_COLOR_BUFFER_BIT;
            float[] colorRGBA = clearStates.getFloatColor();
            GlState.clearColor(colorRGBA[0], colorRGBA[1], colorRGBA[2], colorRGBA[3]);
        }
        // Handle depthClear.
        if (clearStates.isFloatColorEnabled()) {
            // The depth clear runs when isFloatColorEnabled reports true, using the value from
            // getDepth.
            mask |= 0x100;
            GlState.clearDepth(clearStates.getDepth());
        }

        // Handle stencilClear.
        if (clearStates.isStencilSet()) {
            mask |= 0x400;
            // glClear honours the stencil write mask, so the mask is saved, widened to 0xFF for
            // the clear and put back right after it.
            savedStencilMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            GL11.glStencilMask(0xFF);
            GlState.clearStencil(clearStates.getStencil());
        }

        // Perform clear if any flags were set.
        if (mask != 0) {
            GlStateManager._clear(mask);
        }
        if (clearStates.isStencilSet()) {
            GL11.glStencilMask(savedStencilMask);
        }

        // MainTargetStencil: Check if rendering to mainTarget
        if (MainTargetCopycat.isInitialized() && maybeFrame.getFramebufferId() == MainTargetCopycat.getColorTextureId()) {
            stencilPassActive = true;

            // Save stencil state for restoration later
            stateManager.saveStencilState();

            // Enable stencil test with a full write mask
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            // With the op below, fragments that pass stencil and depth write the reference value
            // set in applyStencilFunc.
            GL11.glStencilMask(0xFF);

            // Keep on stencil/depth fail, replace on pass
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        }
    }

    /**
     * Apply stencil configuration when a pipeline is bound.
     */
    public static void applyStencilConfig(RenderPipeline3 state) {
        // Passes whether the pipeline has a stencil state as the first argument and whether it has
        // a depth state as the second.
        applyStencilFunc(state.stencilState != null, state.depthState != null);
    }
    public static void applyStencilFunc(boolean hasVertexFormat,boolean hasOutputState){
        if (stencilPassActive) {
            if (hasVertexFormat) {
                if (WishFlags.isDebug())
                    FeatherLog.FeatherLogger.warn("OutputStateShard", "Someone uses stencil in a shader pass. FIX THIS!");
                // A pipeline with its own stencil state keeps its stencil func; only debug builds
                // log a warning.
                return;
            }
            // Always pass; reference 1 with an output state, 2 otherwise
            GL11.glStencilFunc(GL11.GL_ALWAYS, hasOutputState ? 1 : 2, 0xFF);
        }
    }

    /**
     * Undoes beginPass in reverse: stencil, then viewport, then framebuffer bindings.
     */
    public static void endPass() {
        // Restore stencil state if we were in a stencil pass
        if (stencilPassActive) {
            stencilPassActive = false;
            stateManager.restoreStencilState();
        }
        if(stateManager.hasSavedViewport()) stateManager.restoreViewport();

        try {
            // Same guard as in beginPass, so isStencilAllowed is false while the old framebuffers
            // are rebound.
            bindingFramebuffer = true;
            stateManager.restoreFramebufferBindings();
        } finally {
            bindingFramebuffer = false;
        }
    }

    // ========== Clear request tracking ==========
    private static boolean requestClear = false;

    // ========== MainTargetStencil State Management ==========
    private static boolean stencilPassActive = false;
    static boolean bindingFramebuffer = false;

        /**
         * False outside an active RenderPassState and while this class is binding a framebuffer.
         */
        public static boolean isStencilAllowed(){
            return RenderPassState.isPassActive() && !bindingFramebuffer;
        }

        /**
         * Resolves the output target on every call from RenderSystem's color and depth overrides,
         * falling back to the main render target when no color override is set.
         */
        public static class OverrideRenderTarget implements FramebufferHandle {

            private static class_276 getMainRenderTarget(){
                // Returns null whenever a color override is set, so callers use it only on the
                // no-override path.
                return RenderSystem.outputColorTextureOverride==null?((MinecraftAccessor)class_310.method_1551()).getTrueMainRenderTarget():null;
            }

            @Override
            public Object getHandle() {
                return getMainRenderTarget();
            }

            @Override
            public int getFramebufferId() {
                // Use MainTargetCopycat's copied texture for stencil pass when a shader pack is active
                boolean irisShaderPack = IrisSupport.IrisApi.isShaderPackInUse() && IrisSupport.MixinBridge.isRenderingLevel() && !IrisSupport.IrisApi.isRenderingShadowPass();
                boolean optifineShader = OptifineCompat.isOptifinePresent() && OptifineCompat.areShadersLoaded() && OptifineCompat.ShadersHooks.isRenderingWorldMethod.getBooleanValue() && !OptifineCompat.ShadersHooks.isShadowPassMethod.getBooleanValue();
                boolean isShaderPack = irisShaderPack || optifineShader;
                // While either shader pack check passes, the id comes from
                // MainTargetCopycat.updateTextureId with the main target, ignoring the overrides.
                if (isShaderPack) return MainTargetCopycat.updateTextureId(getMainRenderTarget());
                GpuTextureView colorTexture = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
                GpuTextureView depthTexture = RenderSystem.outputDepthTextureOverride != null ?RenderSystem.outputDepthTextureOverride : null;
                if (colorTexture != null) return ((class_10868) colorTexture.texture()).method_68426(((class_10865) RenderSystem.getDevice()).method_68401(), depthTexture == null ? null : depthTexture.texture());
                else return MinecraftFramebuffer.getFramebufferIdOf(getMainRenderTarget());
            }
            @Override
            public int getColorTextureId() {
                GpuTextureView colorTexture = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
                GpuTextureView depthTexture = RenderSystem.outputDepthTextureOverride != null ?RenderSystem.outputDepthTextureOverride : null;
                if (colorTexture != null) return ((class_10868)colorTexture.texture()).method_68427();
                else return MinecraftFramebuffer.getColorTextureOf(getMainRenderTarget());
            }

            @Override
            public int getDepthTextureId() {
                GpuTextureView colorTexture = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
                GpuTextureView depthTexture = RenderSystem.outputDepthTextureOverride != null ?RenderSystem.outputDepthTextureOverride : null;
                // Returns -1 when a color override has no depth override.
                if (colorTexture != null) return depthTexture==null?-1:((class_10868)depthTexture.texture()).method_68427();
                else return MinecraftFramebuffer.getDepthTextureOf(getMainRenderTarget());
            }

            @Override
            public int getWidth() {
                if (RenderSystem.outputColorTextureOverride != null) return RenderSystem.outputColorTextureOverride.texture().getWidth(0);
                return getMainRenderTarget().field_1482;
            }

            @Override
            public int getHeight() {
                if(RenderSystem.outputColorTextureOverride != null) return RenderSystem.outputColorTextureOverride.texture().getHeight(0);
                return getMainRenderTarget().field_1481;
            }
        }

        public static class StateAccessor{
            public static DefaultStateManager getStateManager() {
                return stateManager;
            }

            public static void setBindingFramebuffer(boolean val) {
                bindingFramebuffer = val;
            }

        }

}
