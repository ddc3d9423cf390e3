/*
 * When Iris or OptiFine shaders are active, beginOutline and endOutline bracket a draw so that it
 * keeps the shader pack's current framebuffers. Outside Iris level rendering, the extended vertex
 * format is switched off until the matching end call. When a copy is needed, begin saves the
 * framebuffer bindings and rebinds the draw and read framebuffers that the stencil controller's
 * state manager reports as bound; end restores the saved bindings. The two calls must be made in
 * pairs, because each reads the same flags and only the end call sets the static initialized flag.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL30;

@Deprecated
public class FramebufferHelper {

    private static final DefaultStateManager framebuffer = new DefaultStateManager();
    /**
     * Stays false until the first endOutline that copied framebuffers, so frame capture wraps only
     * that first copying pair.
     */
    private static boolean initialized;

    public static void beginOutline() {
        if (IrisSupport.ApiBridge.isShaderPackInUse() || OptifineCompat.areShadersLoaded()) {
            boolean irisLevel =  IrisSupport.isIrisLoaded() && IrisSupport.MixinBridge.isRenderingLevel();
            boolean irisGlStart = IrisSupport.isIrisLoaded() && !IrisSupport.MixinBridge.isRenderingLevel();
            // && binds tighter than ||: copy when Iris is rendering the level, or when OptiFine is
            // present and the scene has started.
            boolean copyFrameBuffer = irisLevel || OptifineCompat.isOptifinePresent() && RenderPassState.PassFlags.isSceneStarted();
            if (irisGlStart) {
                IrisSupport.MixinBridge.setRenderWithExtendedVertexFormat(false);
            }

            if (copyFrameBuffer) {
                if (!initialized) {
                    FrameCaptureHelper.startFrameCapture();
                }

                // Saved before rebinding so that endOutline can put these bindings back.
                framebuffer.saveFramebufferBindings();

                int boundDrawFramebuffer = DefaultStateManager.FramebufferAccess.boundDrawFramebuffer(
                        RenderPassStencilController.StateAccessor.getStateManager());
                int boundReadFramebuffer = DefaultStateManager.FramebufferAccess.boundReadFramebuffer(
                        RenderPassStencilController.StateAccessor.getStateManager());

                // The binding flag is raised only around these two binds, the same pattern
                // endOutline uses for its restore.
                RenderPassStencilController.StateAccessor.setBindingFramebuffer(true);
                GlStateUtil.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, boundDrawFramebuffer);
                GlStateUtil.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, boundReadFramebuffer);
                RenderPassStencilController.StateAccessor.setBindingFramebuffer(false);
            }
        }
    }

    public static void endOutline() {
        if (IrisSupport.ApiBridge.isShaderPackInUse() || OptifineCompat.areShadersLoaded()) {
            boolean irisLevel = IrisSupport.isIrisLoaded() && IrisSupport.MixinBridge.isRenderingLevel();
            // Mirrors irisGlStart, so the extended vertex format switched off in beginOutline is
            // switched back on after the draw.
            boolean irisGlStop = IrisSupport .isIrisLoaded() && !IrisSupport.MixinBridge.isRenderingLevel();
            boolean copyFrameBuffer = irisLevel || OptifineCompat.isOptifinePresent() && RenderPassState.PassFlags.isSceneStarted();
            if (copyFrameBuffer) {
                RenderPassStencilController.StateAccessor.setBindingFramebuffer(true);
                framebuffer.restoreFramebufferBindings();
                RenderPassStencilController.StateAccessor.setBindingFramebuffer(false);

                // Capture is stopped and the flag set only here, after bindings are restored.
                if (!initialized) {
                    FrameCaptureHelper.stopFrameCapture();
                    initialized = true;
                }
            }

            if (irisGlStop) {
                IrisSupport.MixinBridge.setRenderWithExtendedVertexFormat(true);
            }
        }
    }
}
