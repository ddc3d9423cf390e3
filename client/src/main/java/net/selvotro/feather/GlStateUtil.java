/*
 * Static helpers that set GL render state. Depth, blend, cull, polygon, scissor enable, viewport,
 * clear and most bind calls go through GlStateManager. Stencil, clear values, scissor rectangle
 * and renderbuffer binding call LWJGL directly. Several methods have empty bodies and change
 * nothing: the alpha test, shade model, rescale normal, lighting and texture enable methods, and
 * setNormal. setClearColorChecked only acts in debug mode, where it throws.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10860;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class GlStateUtil {
    public static void clearColor(float red, float green, float blue, float alpha) {
        GL11.glClearColor(red, green, blue, alpha);
    }

    public static void clearDepth(double depth) {
        GL11.glClearDepth(depth);
    }

    public static void clearStencil(int stencil) {
        GL11.glClearStencil(stencil);
    }

    @Deprecated
    public static void enableAlphaTest() {
    }

    @Deprecated
    public static void disableAlphaTest() {
    }

    @Deprecated
    public static void alphaFunc(int func, float ref) {
    }

    @Deprecated
    public static void shadeModel(int mode) {
    }

    public static void enableRescaleNormal() {
    }

    public static void disableRescaleNormal() {
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void disableDepthTest() {
        GlStateManager._disableDepthTest();
    }

    public static void setDepthFunc(int func) {
        GlStateManager._depthFunc(func);
    }

    public static void useDefaultBlendFunc() {
        // Color becomes src times src alpha plus dst times one minus src alpha, and the written
        // alpha equals the source alpha. For example, src red 1 with alpha 0.25 over dst red 0
        // gives red 0.25 and alpha 0.25.
        GlStateManager._blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void setDepthMask(boolean value) {
        GlStateManager._depthMask(value);
    }

    public static void enableStencilTest() {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
    }

    public static void disableStencilTest() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    public static void setStencilFunc(int func, int ref, int mask) {
        GL11.glStencilFunc(func, ref, mask);
    }

    public static void setStencilMask(int mask) {
        GL11.glStencilMask(mask);
    }

    public static void setStencilOp(int sfail, int dpfail, int dppass) {
        GL11.glStencilOp(sfail, dpfail, dppass);
    }

    public static void setColorMask(ColorMaskState mask) {
        // Unpacks the four channel flags and delegates to the boolean overload.
        setColorMask(mask.red, mask.green, mask.blue, mask.alpha);
    }

    public static void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GlStateManager._colorMask(red, green, blue, alpha);
    }

    @Deprecated
    public static void enableLighting() {
    }

    @Deprecated
    public static void disableLighting() {
    }

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        GlStateManager._disableBlend();
    }

    public static void disableCull() {
        GlStateManager._disableCull();
    }

    public static void enableCull() {
        GlStateManager._enableCull();
    }

    public static void enablePolygonOffset() {
        GlStateManager._enablePolygonOffset();
    }

    public static void disablePolygonOffset() {
        GlStateManager._disablePolygonOffset();
    }

    public static void setPolygonMode(int face, int mode) {
        GlStateManager._polygonMode(face, mode);
    }

    public static void setPolygonOffset(float factor, float units) {
        GlStateManager._polygonOffset(factor, units);
    }

    public static void setBlendFunc(BlendFactor sfactorRgb, BlendFactor dfactorRgb, BlendFactor sfactorAlpha, BlendFactor dfactorAlpha) {
        // Converts each BlendFactor with glValue() and uses the int version.
        blendFuncSeparate(sfactorRgb.glValue(), dfactorRgb.glValue(), sfactorAlpha.glValue(), dfactorAlpha.glValue());
    }

    public static void blendFuncSeparate(int sfactorRgb, int dfactorRgb, int sfactorAlpha, int dfactorAlpha) {
        GlStateManager._blendFuncSeparate(sfactorRgb, dfactorRgb, sfactorAlpha, dfactorAlpha);
    }

    public static void enableScissorTest() {
        GlStateManager._enableScissorTest();
    }

    public static void disableScissorTest() {
        GlStateManager._disableScissorTest();
    }

    public static void setViewport(int x, int y, int width, int height) {
        GlStateManager._viewport(x, y, width, height);
    }

    public static void setScissorRect(int x, int y, int width, int height) {
        // Sets only the rectangle; clipping also needs enableScissorTest or
        // setScissorEnabled(true).
        GL11.glScissor(x, y, width, height);
    }

    public static void setScissorEnabled(boolean enabled) {
        if (enabled) {
            enableScissorTest();
        } else {
            disableScissorTest();
        }
    }

    @Deprecated
    public static void enableTexture() {
    }

    @Deprecated
    public static void disableTexture() {
    }

    public static void clearBuffers(int mask) {
        GlStateManager._clear(mask);
    }

    public static void setClearColorChecked(float red, float green, float blue, float alpha) {
        // Outside debug mode this returns with no effect, so the color is not applied.
        if (FeatherFlags.isDebugMode()) {
            throw new UnsupportedOperationException("This function is not supported in 1.21.6+");
        }
    }

    public static void setClearColorArgb(int argb) {
        // Splits the packed int with ColorUtil and passes the channels on, so the result follows
        // setClearColorChecked.
        setClearColorChecked(ColorUtil.getRed(argb), ColorUtil.getGreen(argb), ColorUtil.getBlue(argb), ColorUtil.getAlpha(argb));
    }

    public static void setNormal(float x, float y, float z) {
    }

    public static int getMaxAttribCount() {
        return GL11.glGetInteger(GL20.GL_MAX_VERTEX_ATTRIBS);
    }

    public static void bindFramebuffer(int target, int framebuffer) {
        GlStateManager._glBindFramebuffer(target, framebuffer);
    }

    public static void bindTexture(int target, int texture) {
        // Only target 3553 goes through GlStateManager; any other target calls GL11 directly and
        // bypasses it.
        if (target == 3553) {
            GlStateManager._bindTexture(texture);
        } else {
            GL11.glBindTexture(target, texture);
        }
    }

    public static void bindBuffer(int target, int buffer) {
        GlStateManager._glBindBuffer(target, buffer);
    }

    public static void bindRenderbuffer(int renderbuffer) {
        // Always binds to the GL_RENDERBUFFER target through the ARB framebuffer entry point.
        ARBFramebufferObject.glBindRenderbuffer(ARBFramebufferObject.GL_RENDERBUFFER, renderbuffer);
    }

    public static void useProgram(int program) {
        // The program switch happens first and stays in effect even if the step after it fails.
        GlStateManager._glUseProgram(program);

        try {
            class_10860 encoder = (class_10860) RenderSystem.getDevice().createCommandEncoder();
            encoder.field_57849 = null;
        } catch (Exception ignored) {
        }
    }

    public static void activeTexture(int texture) {
        GlStateManager._activeTexture(texture);
    }

    public static void bindVertexArray(int array) {
        GlStateManager._glBindVertexArray(array);
    }
}
