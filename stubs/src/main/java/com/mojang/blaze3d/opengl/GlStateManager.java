// Stand-in for the game's render class com.mojang.blaze3d.opengl.GlStateManager: a plain placeholder with only the members the client code uses; no game logic.
// Each call hands on to LWJGL's GL call of the same name (a thin wrapper, as in the game); the blend and depth states
// also hold what was set.
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    public static GlStateManager.BlendState BLEND = new BlendState();
    public static GlStateManager.DepthState DEPTH = new DepthState();
    public static void _activeTexture(int a0) { GL13.glActiveTexture(a0); }
    public static void _bindTexture(int a0) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, a0); }
    public static void _blendFuncSeparate(int a0, int a1, int a2, int a3) { BLEND.field_5049 = a0; BLEND.field_5048 = a1; BLEND.field_5047 = a2; BLEND.field_5046 = a3; GL14.glBlendFuncSeparate(a0, a1, a2, a3); }
    public static void _clear(int a0) { GL11.glClear(a0); }
    public static void _colorMask(boolean a0, boolean a1, boolean a2, boolean a3) { GL11.glColorMask(a0, a1, a2, a3); }
    public static void _deleteTexture(int a0) { GL11.glDeleteTextures(a0); }
    public static void _depthFunc(int a0) { DEPTH.field_5075 = a0; GL11.glDepthFunc(a0); }
    public static void _depthMask(boolean a0) { DEPTH.field_5076 = a0; GL11.glDepthMask(a0); }
    public static void _disableBlend() { BLEND.field_5045.field_5051 = false; GL11.glDisable(GL11.GL_BLEND); }
    public static void _disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
    public static void _disableDepthTest() { DEPTH.field_5074.field_5051 = false; GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void _disablePolygonOffset() { GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL); }
    public static void _disableScissorTest() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }
    public static void _enableBlend() { BLEND.field_5045.field_5051 = true; GL11.glEnable(GL11.GL_BLEND); }
    public static void _enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void _enableDepthTest() { DEPTH.field_5074.field_5051 = true; GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void _enablePolygonOffset() { GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL); }
    public static void _enableScissorTest() { GL11.glEnable(GL11.GL_SCISSOR_TEST); }
    public static int _genTexture() { return GL11.glGenTextures(); }
    public static void _glBindAttribLocation(int a0, int a1, String a2) { GL20.glBindAttribLocation(a0, a1, a2); }
    public static void _glBindBuffer(int a0, int a1) { GL15.glBindBuffer(a0, a1); }
    public static void _glBindFramebuffer(int a0, int a1) { GL30.glBindFramebuffer(a0, a1); }
    public static void _glBindVertexArray(int a0) { GL30.glBindVertexArray(a0); }
    public static void _glDeleteFramebuffers(int a0) { GL30.glDeleteFramebuffers(a0); }
    public static void _glUseProgram(int a0) { GL20.glUseProgram(a0); }
    public static void _polygonMode(int a0, int a1) { GL11.glPolygonMode(a0, a1); }
    public static void _polygonOffset(float a0, float a1) { GL11.glPolygonOffset(a0, a1); }
    public static void _viewport(int a0, int a1, int a2, int a3) { GL11.glViewport(a0, a1, a2, a3); }
    public static class BooleanState {
        public boolean field_5051;
    }
    public static class BlendState {
        public final GlStateManager.BooleanState field_5045 = new BooleanState();
        public int field_5046;
        public int field_5047;
        public int field_5048;
        public int field_5049;
    }
    public static class DepthState {
        public final GlStateManager.BooleanState field_5074 = new BooleanState();
        public int field_5075;
        public boolean field_5076;
    }
}
