/*
 * Provides static wrappers over GL state changes. Most route through the game's GlStateManager or
 * RenderSystem. Clear values, stencil state, active-texture queries, non-2D texture binds and
 * renderbuffer binds call LWJGL directly, so those changes do not pass through GlStateManager.
 * None of the methods keep state of their own; callers are responsible for pairing each enable
 * with a disable and for any save and restore.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlStateUtil {

	public static void clearColor(float red, float green, float blue, float alpha) {
		// Clear values are set with raw GL11 calls and take effect on the next clear(mask) that
		// includes the matching buffer bit.
		org.lwjgl.opengl.GL11.glClearColor(red, green, blue, alpha);
	}

	public static void clearDepth(double depth) {
		org.lwjgl.opengl.GL11.glClearDepth(depth);
	}

	public static void clearStencil(int s) {
		org.lwjgl.opengl.GL11.glClearStencil(s);
	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop1() {

	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop2() {

	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop3(int tex, float factor) {

	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop4(int texture) {

	}

	public static void enableLightmap() {
		// Both lightmap toggles walk the same chain from class_310.method_1551(); if field_1773 is
		// null, the call fails with a NullPointerException.
		class_310.method_1551().field_1773.method_22974().method_3316();
	}

	public static void disableLightmap() {
		class_310.method_1551().field_1773.method_22974().method_3315();
	}

	public static void enableDepthTest() {
		com.mojang.blaze3d.opengl.GlStateManager._enableDepthTest();
	}

	public static void disableDepthTest() {
		com.mojang.blaze3d.opengl.GlStateManager._disableDepthTest();
	}

	public static void setDepthFunc(int depthFunc) {
		com.mojang.blaze3d.opengl.GlStateManager._depthFunc(depthFunc);
	}

	public static void setDefaultBlendFunc() {
		// Uses fixed, separate factors for color and alpha, unlike setBlendFunc, which takes all
		// four factors from the caller.
		com.mojang.blaze3d.opengl.GlStateManager._blendFuncSeparate(770, 771, 1, 0);
	}

	public static void setDepthMask(boolean mask) {
		com.mojang.blaze3d.opengl.GlStateManager._depthMask(mask);
	}

	public static void enableStencilTest() {
		org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
	}

	public static void disableStencilTest() {
		org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
	}

	public static void setStencilFunc(int stencilFunc, int n, int maxValue) {
		org.lwjgl.opengl.GL11.glStencilFunc(stencilFunc, n, maxValue);
	}

	public static void setStencilMask(int mask) {
		org.lwjgl.opengl.GL11.glStencilMask(mask);
	}

	public static void setStencilOp(int fail, int depthFail, int depthPass) {
		org.lwjgl.opengl.GL11.glStencilOp(fail, depthFail, depthPass);
	}

	public static void setColorMask(ColorMaskState state) {
		// Unpacks the four channel flags from the ColorMaskState and forwards them in red, green,
		// blue, alpha order.
		setColorMask(state.red, state.green, state.blue, state.alpha);
	}

	public static void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		com.mojang.blaze3d.opengl.GlStateManager._colorMask(red, green, blue, alpha);
	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop5() {

	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop6() {

	}

	public static void enableBlend() {
		com.mojang.blaze3d.opengl.GlStateManager._enableBlend();
	}

	public static void disableBlend() {
		com.mojang.blaze3d.opengl.GlStateManager._disableBlend();
	}

	public static void disableCull() {
		com.mojang.blaze3d.opengl.GlStateManager._disableCull();
	}

	public static void enableCull() {
		com.mojang.blaze3d.opengl.GlStateManager._enableCull();
	}

	public static void enablePolygonOffset() {
		com.mojang.blaze3d.opengl.GlStateManager._enablePolygonOffset();
	}

	public static void disablePolygonOffset() {
		com.mojang.blaze3d.opengl.GlStateManager._disablePolygonOffset();
	}

	public static void setPolygonMode(int face, int mode) {
		com.mojang.blaze3d.opengl.GlStateManager._polygonMode(face, mode);
	}

	public static void setPolygonOffset(float factor, float units) {
		com.mojang.blaze3d.opengl.GlStateManager._polygonOffset(factor, units);
	}

	public static void setBlendFunc(BlendFactorValue srcRgb, BlendFactorValue dstRgb, BlendFactorValue srcAlpha, BlendFactorValue dstAlpha) {
		// Converts each BlendFactorValue with glValue() and passes the results on, so both blend
		// setters end in the same GlStateManager call.
		setBlendFuncSeparate(srcRgb.glValue(), dstRgb.glValue(), srcAlpha.glValue(), dstAlpha.glValue());
	}

	public static void setBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
		com.mojang.blaze3d.opengl.GlStateManager._blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop7() {

	}

	/**
	 * @deprecated this function does nothing
	 */
	@Deprecated
	public static void deprecatedNoop8() {

	}

	public static void clear(int mask) {
		com.mojang.blaze3d.opengl.GlStateManager._clear(mask);
	}

	public static void setLegacyClearColor(float red, float green, float blue, float alpha) {
		// Throws only when Feather debug mode is on; otherwise it returns without making any GL
		// call.
		if (Feather.isDebugEnabled()) {
			throw new UnsupportedOperationException("This function is not supported in 1.21.6+");
		}
	}

	public static void setClearColor(int color) {
		// Splits the packed color into four floats with ColorUtil and hands them to
		// setLegacyClearColor, so it behaves exactly like that method.
		setLegacyClearColor(
				 ColorUtil.redFloat(color),
				 ColorUtil.greenFloat(color),
				 ColorUtil.blueFloat(color),
				 ColorUtil.alphaFloat(color)
		);
	}

	public static void noOpColor(float red, float green, float blue) {
	}

	public static void setLineWidth(float lineWidth) {
		com.mojang.blaze3d.systems.RenderSystem.lineWidth(lineWidth);
	}

	public static float getLineWidth() {
		// Reads the width back from RenderSystem rather than querying GL.
		return com.mojang.blaze3d.systems.RenderSystem.getShaderLineWidth();
	}

	public static int getActiveTexture() {
		// Returns the unit enum itself, not an index: with unit 3 active, the result is
		// GL_TEXTURE0 + 3.
		return org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL13.GL_ACTIVE_TEXTURE);
	}

	public static void bindFramebuffer(int target, int framebuffer) {
		com.mojang.blaze3d.opengl.GlStateManager._glBindFramebuffer(target, framebuffer);
	}

	public static void bindTexture(int target, int texture) {
		// GlStateManager._bindTexture takes no target, so only the 2D target can go through it;
		// every other target is bound with a raw glBindTexture.
		if (target == GL11.GL_TEXTURE_2D) {
			com.mojang.blaze3d.opengl.GlStateManager._bindTexture(texture);
		} else {
			org.lwjgl.opengl.GL11.glBindTexture(target, texture);
		}
	}

	public static void bindBuffer(int target, int buffer) {
		com.mojang.blaze3d.opengl.GlStateManager._glBindBuffer(target, buffer);
	}

	public static void bindRenderbuffer(int renderbuffer) {
		// The target is fixed to GL_RENDERBUFFER, which is the only renderbuffer target GL
		// defines.
		ARBFramebufferObject.glBindRenderbuffer(GL30.GL_RENDERBUFFER, renderbuffer);
	}


}
