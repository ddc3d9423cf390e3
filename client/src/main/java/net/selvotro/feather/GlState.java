/*
 * Static wrappers over OpenGL state. Most calls forward to GlStateManager, while clear values,
 * stencil, scissor rectangle, blend equation and renderbuffer binding call LWJGL GL entry points
 * directly. The legacy and deprecated methods take their arguments and do nothing. One static
 * flag, applyingOwnState, is raised around the viewport and framebuffer changes made here, and
 * isApplyingOwnState exposes it. useProgram and setPolygonMode also clear state held outside this
 * class after changing GL state.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.minecraft.class_10860;
import net.minecraft.class_10865;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL41;
import org.lwjgl.opengl.GLCapabilities;

public class GlState {

    private static final FeatherAssert LOGGER = Assertions.forName("FGlStateManager");

    /**
     * Raised by setViewportInternal, viewport and bindFramebuffer around their GL calls, and
     * lowered in finally blocks so an exception from GL cannot leave it stuck true.
     */
    private static boolean applyingOwnState = false;

    public static class_10865 getGlBackend() {
        // Casts the device from RenderSystemHelper to class_10865; a device of any other type
        // throws ClassCastException.
        return (class_10865) RenderSystemHelper.getDevice();
    }

    // ============================================================================
    // Clear State Functions
    // ============================================================================

    public static void clearColor(float red, float green, float blue, float alpha) {
        // The clear values and the stencil calls below go straight to GL11 rather than through
        // GlStateManager.
        GL11.glClearColor(red, green, blue, alpha);
    }

    public static void clearDepth(double depth) {
        GL11.glClearDepth(depth);
    }

    public static void clearStencil(int stencil) {
        GL11.glClearStencil(stencil);
    }

    // ============================================================================
    // Fixed-Function State Shims
    // ============================================================================

    // ==================== Alpha Test (Fixed-Function) ====================

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void enableAlphaTest() {
    }

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void disableAlphaTest() {
    }

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void alphaFunc(int func, float ref) {
    }

    // ==================== Shade Model ====================

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void shadeModel(int mode) {
    }

    // ==================== Fog State ====================

    /**
     * Legacy shim; no-op.
     */
    public static void enableFogLegacy() {
    }

    /**
     * Legacy shim; no-op.
     */
    public static void disableFogLegacy() {
    }

    // ==================== Depth Test ====================

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void disableDepthTest() {
        GlStateManager._disableDepthTest();
    }

    public static void depthFunc(int mode) {
        GlStateManager._depthFunc(mode);
    }

    // ==================== Blend State ====================

    /**
     * Set the blend function for standard alpha-over transparency.
     * Source: GL_SRC_ALPHA, Dest: GL_ONE_MINUS_SRC_ALPHA
     * SrcAlpha: GL_ONE, DstAlpha: GL_ZERO
     */
    public static void blendFuncStandard() {
        // Colour becomes src*srcAlpha + dst*(1-srcAlpha), and the destination alpha is replaced by
        // the source alpha. For example, red at alpha 0.25 over opaque white gives RGB (1, 0.75,
        // 0.75) with alpha 0.25.
        GlStateManager._blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    // ==================== Depth Mask ====================

    public static void depthMask(boolean flag) {
        GlStateManager._depthMask(flag);
    }

    // ==================== Stencil Test ====================

    public static void enableStencilTest() {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
    }

    public static void disableStencilTest() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    public static void stencilFunc(int func, int ref, int mask) {
        GL11.glStencilFunc(func, ref, mask);
    }

    public static void stencilMask(int mask) {
        GL11.glStencilMask(mask);
    }

    public static void stencilOp(int sfail, int dpfail, int dppass) {
        GL11.glStencilOp(sfail, dpfail, dppass);
    }

    // ==================== Color Mask ====================

    public static void applyColorMask(ColorComponents components) {
        // Unpacks the four channel booleans of ColorComponents in r, g, b, a order.
        colorMask(components.r, components.g, components.b, components.a);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GlStateManager._colorMask(red, green, blue, alpha);
    }

    // ==================== Cull State ====================

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void enableCullLegacy() {
    }

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void disableCullLegacy() {
    }

    // ==================== Blend Mode ====================

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        GlStateManager._disableBlend();
    }

    // ==================== Cull State ====================

    public static void disableCull() {
        GlStateManager._disableCull();
    }

    public static void enableCull() {
        GlStateManager._enableCull();
    }

    // ==================== Polygon Offset State ====================

    public static void enablePolygonOffset() {
        GlStateManager._enablePolygonOffset();
    }

    public static void disablePolygonOffset() {
        GlStateManager._disablePolygonOffset();
    }

    public static void setPolygonMode(int face, int mode) {
        GlStateManager._polygonMode(face, mode);
        // After the mode is changed directly, the static RhiGlPipeline.polygonMode is set to null,
        // so it no longer holds a mode from before this call.
        RhiGlPipeline.polygonMode = null;
    }

    public static void polygonOffset(float factor, float units) {
        GlStateManager._polygonOffset(factor, units);
    }

    // ==================== Blend Function (Separate) ====================

    public static void blendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
        GlStateManager._blendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
    }

    // ==================== Blend Equation (Separate) ====================

    public static void blendEquationSeparate(int colorOp, int alphaOp) {
        GL20.glBlendEquationSeparate(colorOp, alphaOp);
    }

    // ==================== Scissor State ====================

    public static void enableScissorTest() {
        GlStateManager._enableScissorTest();
    }

    public static void disableScissorTest() {
        GlStateManager._disableScissorTest();
    }

    /**
     * Sets the GL viewport while flagging the state change as our own.
     */
    public static void setViewportInternal(int x, int y, int w, int h) {
        // The flag is raised only while the GlStateManager call runs and is reset to false in
        // finally, even if the call throws.
        applyingOwnState = true;
        try {
            GlStateManager._viewport(x, y, w, h);
        } finally {
            applyingOwnState = false;
        }
    }

    /**
     * Sets the viewport; fractional values use glViewportIndexedf where supported.
     */
    public static void viewport(float x, float y, float w, float h) {
        // Casting truncates toward zero, so each component is compared with its integer form to
        // detect whole-number input.
        final int ix = (int) x, iy = (int) y, iw = (int) w, ih = (int) h;
        // For example, (0, 0, 1920, 1080) takes this integer path; (0.5, 0, 100, 100) does not,
        // because 0 differs from 0.5.
        if (ix == x && iy == y && iw == w && ih == h) {
            setViewportInternal(ix, iy, iw, ih);
            return;
        }
        GLCapabilities caps = GL.getCapabilities();
        // Fractional viewports need glViewportIndexedf, which OpenGL 4.1 or ARB_viewport_array
        // provides; the call sets viewport index 0.
        if (caps.OpenGL41 || caps.GL_ARB_viewport_array) {
            // The previous flag value is saved and restored here, where setViewportInternal resets
            // the flag to false.
            boolean prev = applyingOwnState;
            applyingOwnState = true;
            try {
                GL41.glViewportIndexedf(0, x, y, w, h);
            } finally {
                applyingOwnState = prev;
            }
        } else {
            // Without either capability the fractional parts are dropped, so (0.5, 0, 100.7, 100)
            // becomes (0, 0, 100, 100).
            setViewportInternal((int) x, (int) y, (int) w, (int) h);
        }
    }

    public static void scissor(int x, int y, int w, int h) {
        // The rectangle is set through GL11 directly, while enabling and disabling the scissor
        // test go through GlStateManager.
        GL11.glScissor(x, y, w, h);
    }

    public static void setScissorEnabled(boolean enabled) {
        if (enabled) {
            enableScissorTest();
        } else {
            disableScissorTest();
        }
    }

    // ==================== Line Smooth (Legacy) ====================

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void enableLineSmoothLegacy() {
    }

    /**
     * Legacy shim; no-op.
     */
    @Deprecated
    public static void disableLineSmoothLegacy() {
    }

    // ============================================================================
    // Clear Buffer Functions
    // ============================================================================

    public static void clear(int mask) {
        GlStateManager._clear(mask);
    }

    // ============================================================================
    // Removed Color Functions (No Modern Equivalent)
    // ============================================================================

    /**
     * Legacy shim. Throws UnsupportedOperationException when WishFlags.isDebug() is set, otherwise no-op.
     */
    public static void clearColorUnsupported(float red, float green, float blue, float alpha) {
        // In debug mode the call throws; otherwise the colour arguments are ignored.
        if (WishFlags.isDebug()) {
            throw new UnsupportedOperationException("This function is not supported in 1.21.6+");
        }
    }

    public static void setClearColorArgb(int color) {
        // Splits the packed int into four float channels with ColorUtil and forwards them, so this
        // method also throws in debug mode and otherwise does nothing.
        clearColorUnsupported(
                ColorUtil.redFloat(color),
                ColorUtil.greenFloat(color),
                ColorUtil.blueFloat(color),
                ColorUtil.alphaFloat(color)
        );
    }

    /**
     * Legacy shim; no-op.
     */
    public static void setColorLegacy(float r, float g, float b) {
    }

    /**
     * Guarded glBindFramebuffer - sets applyingOwnState flag during bind.
     */
    public static void bindFramebuffer(int target, int framebuffer) {
        // Uses the same raise-and-reset pattern as setViewportInternal, so the flag ends false
        // afterwards whatever its earlier value.
        applyingOwnState = true;
        try {
            GlStateManager._glBindFramebuffer(target, framebuffer);
        } finally {
            applyingOwnState = false;
        }
    }

    public static boolean isApplyingOwnState() {
        // Lets other code check whether a viewport or framebuffer change now in progress was
        // issued by this class.
        return applyingOwnState;
    }

    public static void bindTextureTarget(int target, int texture) {
        // Only GL_TEXTURE_2D binds go through GlStateManager; any other target is bound with GL11
        // directly.
        if (target == GL11.GL_TEXTURE_2D) {
            GlStateManager._bindTexture(texture);
        } else {
            GL11.glBindTexture(target, texture);
        }
    }

    public static void deleteTexture(int texture) {
        GlStateManager._deleteTexture(texture);
    }

    public static void bindBuffer(int target, int buffer) {
        GlStateManager._glBindBuffer(target, buffer);
    }

    public static void bindRenderbuffer(int renderbuffer) {
        // The binding always targets GL_RENDERBUFFER, through the ARB framebuffer object entry
        // point.
        ARBFramebufferObject.glBindRenderbuffer(ARBFramebufferObject.GL_RENDERBUFFER, renderbuffer);
    }

    public static void useProgram(int program) {
        GlStateManager._glUseProgram(program);

        try {
            // After the program is switched here, two fields on the encoder from
            // createCommandEncoder are set to null. Any exception, such as one from an encoder
            // that is not a class_10860, is caught and reported through fail, with a note that
            // uniform bindings may desync.
            var device = RenderSystemHelper.getDevice();
            var encoder = (class_10860) device.createCommandEncoder();
            encoder.field_57849 = null;
            encoder.field_57847 = null;
        } catch (Exception e) {
            LOGGER.fail("Failed to invalidate GlCommandEncoder's cached program/pipeline; uniform bindings may desync", e);
        }
    }

    public static void activeTexture(int texture) {
        GlStateManager._activeTexture(texture);
    }

    public static void bindVertexArray(int array) {
        GlStateManager._glBindVertexArray(array);
    }
}
